/*
 * Holds a food item's id, its x/y position and image path.
 */
package cn.lanbedor.cziptv_lczhl;

public class Food {
	int foodId;
	float x;
	float y;
	String picPath;
	
	public Food(int foodId,float x,float y,String picPath) {
		this.foodId = foodId;
		this.x = x;
		this.y = y;
		this.picPath = picPath;
	}
}
