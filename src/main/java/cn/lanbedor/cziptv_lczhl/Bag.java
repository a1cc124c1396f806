/*
 * Holds an id, a picture path and an x/y position for one drawable item; position defaults to 0.
 */
package cn.lanbedor.cziptv_lczhl;

public class Bag {
     int id;
     float x;
     float y; 
     String picPath; 
     
    public Bag(String picPath) {
		super();
		this.picPath = picPath;
	}
    
	public Bag(int id, String picPath,float x, float y) {
		super();
		this.id = id;
		this.picPath = picPath;
		this.x = x;
		this.y = y;
	}
}
