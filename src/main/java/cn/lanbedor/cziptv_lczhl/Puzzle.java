/*
 * Holds one puzzle piece's image path, id, rotation and top-left position, all set once by the
 * constructor.
 */
package cn.lanbedor.cziptv_lczhl;

/**
 * 拼图单元
 */
public class Puzzle {
	String picPath;// 拼图图片路径
	int id;// 拼图ID
	float rotation;// 拼图旋转角度
	float x;
	float y;// 拼图左顶点坐标

	public Puzzle(String picPath, int id, float rotation, float x, float y) {
		this.picPath = picPath;
		this.id = id;
		this.rotation = rotation;
		this.x = x;
		this.y = y;
	}
}
