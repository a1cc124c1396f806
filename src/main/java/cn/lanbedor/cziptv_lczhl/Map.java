/*
 * Runs a map screen driven by keys: five animated destinations, a shop button and a more button
 * are cycled with the direction keys, and a marker and the player's train are drawn beside the
 * highlighted destination. Enter opens that destination's activity, or a train shop overlay. In
 * the shop, three slots (views 201–209, each a train image, tag and lock) slide by xScale*426 per
 * key while a fourth slot, views 210–212, comes in from the side, and the handler renumbers the
 * ids when the 500 ms slide ends. Ownership, the chosen train and gold go to and from stored ints,
 * and gold is drawn as digit images.
 */
package cn.lanbedor.cziptv_lczhl;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Map extends BaseActivity
{
	/**
	 * Highlighted item: 0–4 are the map destinations (same order as animList), 5 is the shop
	 * button 101 and 6 is the more button 102.
	 */
	int currentIndex;
	/**
	 * hariList holds the three animations shown on view 100. The random loop indexes 0–2, so all
	 * three must be loaded first.
	 */
	List<AnimationDrawable> animList,animList2,hariList;
	ImageView btn;
	View ivSelect,ivSelected;
	/**
	 * True while the shop overlay is open; it routes Enter and the direction keys to the shop
	 * handlers.
	 */
	boolean isDressTrain;
	/**
	 * Train shown in the centre slot of the shop, from 1 to 10.
	 */
	int trainIndex;
	/**
	 * goldId is the last id used by the gold counter's images (1001 upward); 1000 means none are
	 * drawn.
	 */
	int goldId=1000,currentTrain=1;
	ImageView train;
	boolean isDirectionKeyEnable = true;
	View start;
	boolean isFirstEnter = true;
	long startTime;
	List<Integer> listSound;
	boolean isPlaying;
	/**
	 * False during a 500 ms shop slide, so every key is ignored until the handler's end-of-slide
	 * message.
	 */
	boolean isPressKey = true;
	boolean isGoldLessShow;
	/**
	 * Entry i belongs to train i+1; the value 2 marks it as owned. Entry 0 is forced to 2 when the
	 * shop opens.
	 */
	int[] trainTag = new int[10];
	/**
	 * The list gets its other two animations before runnable.run(), because that loop may pick
	 * index 1 or 2 on its first pass.
	 */
	Runnable runnableLoad = new Runnable()
	{
		@Override
		public void run()
		{
			hariList.add(addAnimation("map/harry2", false));
			hariList.add(addAnimation("map/harry3", false));
			runnable.run();
			playHello();
		}
	};
	
	Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Messages 1 and 2, the end of a slide, restore the selection frame and re-enable keys
			// while dressing. Their 500 ms delay matches the 500 ms slide, so keys stay blocked
			// until the ids are renumbered.
			if(isDressTrain && (msg.what == 1 || msg.what == 2))
			{
				if(currentTrain == trainIndex)
				{
					ivSelected.setAlpha(255);
				}else
				{
					ivSelect.setAlpha(255);
				}
				isPressKey = true;
			}
			switch (msg.what) 
			{
			// After a right slide the left slot has gone off screen, so its views are removed and
			// each id drops by 3. This lets 201–209 name the left, centre and right slots again.
			// At train 10 no slot came in, so 207–209 stay empty.
			case 1:
				layout.removeView(findViewById(201));
				layout.removeView(findViewById(202));
				layout.removeView(findViewById(203));
				findViewById(204).setId(201);
				findViewById(205).setId(202);
				findViewById(206).setId(203);
				findViewById(207).setId(204);
				findViewById(208).setId(205);
				findViewById(209).setId(206);
				if(trainIndex != 10)
				{
					findViewById(210).setId(207);
					findViewById(211).setId(208);
					findViewById(212).setId(209);
				}
				break;
			// Mirror of case 1 for a left slide: the right slot is dropped and ids rise by 3. At
			// train 1 no slot came in, so 201–203 stay empty.
			case 2:
				layout.removeView(findViewById(207));
				layout.removeView(findViewById(208));
				layout.removeView(findViewById(209));
				findViewById(204).setId(207);
				findViewById(205).setId(208);
				findViewById(206).setId(209);
				findViewById(201).setId(204);
				findViewById(202).setId(205);
				findViewById(203).setId(206);
				if(trainIndex != 1)
				{
					findViewById(210).setId(201);
					findViewById(211).setId(202);
					findViewById(212).setId(203);
				}
				break;
			case 3:
				// Ends the 4000 ms window that lets the not-enough-gold sound play only once.
				isPlaying = false;
				break;
			case 4:
				if(gamePool != null)
				{
					// Picks a random key from 0 to 3 of the sound map.
					gamePool.play(gameSoundMap.get(new Random().nextInt(4)), 1, 1, 0, 0, 1);
				}
				break;
			}
		};
	};

	

	@Override
	protected void onResume()
	{
		super.onResume();
		isStartActivity = false;
		// Adding zero redraws the gold counter with the current value.
		calcGold(true, 0);
		// The first resume follows onCreate, which has already started the audio, so only later
		// resumes reload it and queue message 4.
		if(isFirstEnter)
		{
			isFirstEnter = false;
		}else
		{
			playBgSound();
			initAudio();
			handler.sendEmptyMessageDelayed(4, 500);
		}
	}
	
	private void initAudio()
	{
		listSound = new ArrayList<Integer>();
		listSound.add(R.raw.welcome);
		listSound.add(R.raw.hello);
		listSound.add(R.raw.how_are_you);
		listSound.add(R.raw.hello2);
		listSound.add(R.raw.goldless);
		loadAudio(listSound);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(layout);
		initAudio();
		playBgSound();
		init();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Releases the intro player if it is still playing. The completion listener nulls the
		// field, so a finished clip is not released twice.
		if(firstEnter != null)
		{
			firstEnter.stop();
			firstEnter.release();
			firstEnter = null;
		}
	};
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}
	
	private void init()
	{
		// One channel value gets its own background image.
		if(DemoApplication.channel.equals("1017"))
		{
			addPic(0,"map/lcz_bg_mi.jpg", 0, 0);  
		}else
		{
			addPic(0,"map/bg.jpg", 0, 0);  
		}
		
		animList = new ArrayList<AnimationDrawable>();
		// Ids 1–5 and this list's order match currentIndex 0–4.
		animList.add(addAnimation(1,"map/mountain", 144, 180, false));  
		animList.add(addAnimation(2,"map/square", 362, 39, false)); 
		animList.add(addAnimation(3,"map/avenue", 664, 170, false)); 
		animList.add(addAnimation(4,"map/coast", 438, 364, false)); 
		animList.add(addAnimation(5,"map/valley", 774, 398, false)); 
		animList.get(0).start();
		
		btn = addPic(101,"map/btn1.png", 948, 20);
		addPic(102,"more/more1.png", 1098, 20);
		addAnimation(456,"map/start", 65, 216, false).start();
		start = findViewById(456);
		changeImagePosition(start, 0, 0);
		
		// Gold and currentTrain come from storage before the train picture is chosen, because its
		// file name is built from currentTrain.
		gold =readGold();
		currentTrain = readIntData("currentTrain");
		train = addPic(-1,"map/train" + currentTrain + ".png", 163, 305);
		
		
		hariList = new ArrayList<AnimationDrawable>();
		addPic(100,"map/harry1/harry1_01.png",900,256,false,0,0);
		hariList.add(addAnimation("map/harry1", false));
		findViewById(100).setBackgroundDrawable(hariList.get(0));
		// The other two animations are loaded 100 ms later in runnableLoad, which then starts the
		// random loop and the intro sound.
		handler.postDelayed(runnableLoad, 100);
	}
	
	/**
	 * Builds the shop overlay for trainIndex 2, the value set by pressEnterKey. Train 1 goes in
	 * the left slot at x 40, train 2 in the centre at 466 and train 3 in the right slot at 892.
	 * The 426 gap matches the slide distance.
	 */
	public void dressTrain()
	{
		
		addPic(200,"map/buy_mask.png",0,0);//遮罩层
		
		ivSelected=addPic(198,"map/selected.png",457,155);
		ivSelected.setAlpha(0);
		
		ivSelect=addPic(199,"map/select.png",457,155);
		
		addPic(201,"map/train_1.png",40,132);//1车厢上
		
		addPic(202,"map/tag_"+getTag(trainIndex-1)+".png",116,484);//1车厢下
		
		addPic(203,"map/lock.png",191,289);//1车厢锁
		findViewById(203).setAlpha(0);
		
		// An unowned train uses the image numbered 100 plus its index, with its lock shown; an
		// owned one uses its own number with the lock hidden.
		if(trainTag[1]!=2)
		{
			addPic(204,"map/train_102.png",466,132);//2车厢上
			
			addPic(205,"map/tag_"+getTag(trainIndex)+".png",542,484);//2车厢下
			
			addPic(206,"map/lock.png",617,289);//2车厢锁
		}else
		{
			addPic(204,"map/train_2.png",466,132);//2车厢上
			
			addPic(205,"map/tag_"+getTag(trainIndex)+".png",542,484);//2车厢下
			
			addPic(206,"map/lock.png",617,289);//2车厢锁
			
			findViewById(206).setAlpha(0);
		}
		
		if(trainIndex==currentTrain)
		{
			ivSelect.setAlpha(0);
			ivSelected.setAlpha(255);
			((ImageView)findViewById(205)).setImageBitmap(getBitmap("map/tag_99.png"));
		}
		if(trainTag[2]!=2)
		{
			addPic(207,"map/train_103.png",892,132);//3车厢上		
			
			addPic(208,"map/tag_"+getTag(trainIndex+1)+".png",968,484);//3车厢下
			
			addPic(209,"map/lock.png",1043,289);//3车厢锁
		}else
		{
			addPic(207,"map/train_3.png",892,132);//3车厢上		
			
			addPic(208,"map/tag_"+getTag(trainIndex+1)+".png",968,484);//3车厢下
			
			addPic(209,"map/lock.png",1043,289);//3车厢锁
			
			findViewById(209).setAlpha(0);
		}
		
		
	}
	
	/**
	 * Returns the image number for train index: index itself when owned, index+100 otherwise. For
	 * example, an unowned train 3 gives "train_103".
	 */
	public int getTrain(int index)
	{
		if(trainTag[index-1]!=2)
		{
			index+=100;
		}
		return index;
	}
	
	/**
	 * Picks the tag image for a train: 99 for the current train, 0 for an owned one, and otherwise
	 * the index capped at 6. Trains 6–10 therefore share tag_6, matching the single 2000 price in
	 * dressTrainEnter.
	 */
	public int getTag(int index)
	{
		
		if(currentTrain==index)
		{
			index=99;
		}else
		{
			if(trainTag[index-1]!=2)
			{
				if(index>6)
				{
					index=6;
				}
			}else
			{
				index=0;
			}
		}
		return index;
	}
	
	
	public void showLockIfNotOwned(View v,int index)
	{
		if(trainTag[index-1]!=2)
		{
			v.setAlpha(255);
		}else
		{
			v.setAlpha(0);
		}
	}
	
	public void dressTrainPressRight()
	{	
		if(isPressKey)
		{
			// At train 10 there is nothing further right, so the key does nothing and keys stay
			// enabled.
			if(trainIndex>9)
			{
				isPressKey=true;
			}else
			{
				dressTrainMove();
				trainIndex++;

				if(trainIndex<10)
				{
					// The incoming slot is placed one gap (426) right of the right slot at 892.
					addPic(210,"map/train_"+getTrain((trainIndex+1))+".png",1318,132);
					addPic(211,"map/tag_"+getTag(trainIndex+1)+".png",1394,484);
					addPic(212,"map/lock.png",1469,289);
					showLockIfNotOwned(findViewById(212),trainIndex+1);
					
					// Coming from train 1, the left slot ids 201–203 are empty, so only 204–212
					// are moved.
					if(trainIndex==2)
					{
						for(int i=204;i<=212;i++)
						{
							findViewById(i).animate().translationXBy(xScale*-426).setDuration(500).start();
						}
					}else
					{
						for(int i=201;i<=212;i++)
						{
							findViewById(i).animate().translationXBy(xScale*-426).setDuration(500).start();
						}
					}
				}
				// At train 10 no slot comes in, so only the three existing slots move.
				if(trainIndex ==10)
				{
					for(int i=201;i<=209;i++)
					{
						findViewById(i).animate().translationXBy(xScale*-426).setDuration(500).start();
					}
				}
				// Sent with the same 500 ms as the animation, so ids are renumbered only after the
				// slide ends.
				handler.sendEmptyMessageDelayed(1, 500);
			}
		}
		
	}
	
	public void dressTrainPressLeft()
	{
		if(isPressKey)
		{
			if(trainIndex<2)
			{
				isPressKey = true;
			}else
			{
				dressTrainMove();
				trainIndex--;
				
				if(trainIndex>1)
				{
					// The incoming slot sits one gap left of the left slot: 40 − 426 = −386.
					addPic(210,"map/train_"+getTrain(trainIndex-1)+".png",-386,132);
					addPic(211,"map/tag_"+getTag(trainIndex-1)+".png",-310,484);
					addPic(212,"map/lock.png",-235,289);
					showLockIfNotOwned(findViewById(212),trainIndex-1);
					
					// Coming from train 10, the right slot ids 207–209 are empty, so they are
					// skipped.
					if(trainIndex == 9)
					{
						for(int i=201;i<=206;i++)
						{
							findViewById(i).animate().translationXBy(xScale*426).setDuration(500).start();
						}
						for(int i=210;i<=212;i++)
						{
							findViewById(i).animate().translationXBy(xScale*426).setDuration(500).start();
						}
					}else
					{
						for(int i=201;i<=212;i++)
						{
							findViewById(i).animate().translationXBy(xScale*426).setDuration(500).start();
						}
					}
				}
				if(trainIndex ==1)
				{
					for(int i=201;i<=209;i++)
					{
						findViewById(i).animate().translationXBy(xScale*426).setDuration(500).start();
					}
				}
				handler.sendEmptyMessageDelayed(2, 500);
			}
		}
	}
	
	/**
	 * Called before trainIndex changes. It blocks keys, hides both selection frames and removes
	 * the gold-less notice 197.
	 */
	private void dressTrainMove()
	{
		isPressKey = false;

		// A tag of 0 means the centre train is owned but not current.
		if(getTag(trainIndex)==0)
		{
			((ImageView)findViewById(205)).setImageBitmap(getBitmap("map/tag_0.png"));
		}
		ivSelected.setAlpha(0);
		ivSelect.setAlpha(0);	
		layout.removeView(findViewById(197));
		isGoldLessShow=false;
	}
	
	/**
	 * The parameter is a price, not a train number. On success the centre train is marked owned,
	 * so getTrain now returns its plain number, and it becomes the current train before the data
	 * is saved.
	 */
	public void buyTrain(int train)
	{
		if(gold>=train)
		{
			calcGold(false, train);
			trainTag[trainIndex-1]=2;
			((ImageView)findViewById(204)).setImageBitmap(getBitmap("map/train_"+getTrain(trainIndex)+".png"));
			selectTrainStyle();
			findViewById(206).setAlpha(0);
			saveDressTrainData();
		}else
		{
			if(!isGoldLessShow)
			{
				isGoldLessShow=true;
				// Id 197 is the notice that dressTrainMove and pressBackKey remove; the flag keeps
				// it from being added twice.
				addPic(197,"map/gold_less.png",398,163);
			}
			
			if(!isPlaying)
			{
				isPlaying = true;
				handler.sendEmptyMessageDelayed(3, 4000);
				if(gamePool != null)
				{
					gamePool.play(gameSoundMap.get(4), 1, 1, 0, 0, 1);
				}
			}
		}
	}
	/**
	 * Makes the centre train current. If the old current train sits in the left or right slot, its
	 * tag changes from 99 to 0. A current train farther away is off screen and gets its tag from
	 * getTag when it slides in.
	 */
	private void selectTrainStyle()
	{
		if(currentTrain+1==trainIndex)
		{
			((ImageView)findViewById(202)).setImageBitmap(getBitmap("map/tag_0.png"));
		}
		if(currentTrain-1==trainIndex)
		{
			((ImageView)findViewById(208)).setImageBitmap(getBitmap("map/tag_0.png"));
		}
		
		currentTrain=trainIndex;
		ivSelect.setAlpha(0);
		ivSelected.setAlpha(255);
		((ImageView)findViewById(205)).setImageBitmap(getBitmap("map/tag_99.png"));
	}
	
	public void dressTrainEnter()
	{
		if(trainTag[trainIndex-1]==2)
		{
			selectTrainStyle();
			saveDressTrainData();
		}else
		{
			// Train 1 is always owned, so prices cover trains 2–5 one by one and 2000 for trains
			// 6–10.
			switch(trainIndex)
			{
				case 2:
					buyTrain(200);
					break;
				case 3:
					buyTrain(300);
					break;
				case 4:
					buyTrain(500);
					break;
				case 5:
					buyTrain(1000);
					break;
				default:
					buyTrain(2000);
					break;
			}
		}
	}
	
	
	/**
	 * Removes the previous digit images, applies the change and draws the digits right-aligned,
	 * with the last one at x 887. For gold 250 the digits go at 827, 857 and 887, "x" at 787 and
	 * the coin at 727, and goldId ends at 1005. Nothing is drawn when gold is below zero.
	 */
	public void calcGold(boolean isAdd,int g)
	{
		for(int i = 1001; i<=goldId;i++)
		{
			layout.removeView(findViewById(i));
		}
		goldId = 1000;
		if(isAdd)
		{
			gold+=g;
		}else
		{
			gold-=g;
		}
		
		if(gold>=0)
		{
			String goldText = String.valueOf(gold);
			int n;
			char[] goldChars = goldText.toCharArray();
			
			for(int i=0;i<goldChars.length;i++)
			{
				n = goldChars[i]-'0';
				addPic(++goldId, "map/gold" + n + ".png", 887-(goldChars.length-1-i)*30, 60);  
			}
			addPic(++goldId, "map/goldx.png", 887-(goldChars.length)*30-10, 60);  
			addPic(++goldId, "map/gold.png", 887-(goldChars.length+2)*30-10, 53);  
		}
	}
	
	public void pressDirectionKey()
	{
		// Callers only step by one, so 7 wraps to 0 and −1 wraps to 6.
		if(currentIndex == 7)
		{
			currentIndex = 0;
		}
		if(currentIndex == -1)
		{
			currentIndex = 6;
		}
		// On a destination, both buttons show their normal images and the markers appear again.
		// The animation is stopped before it starts so it plays from its first frame.
		if(currentIndex>-1 &&  currentIndex<5)
		{
			btn.setImageBitmap(getBitmap("map/btn1.png"));
			((ImageView) findViewById(102)).setImageBitmap(getBitmap("more/more1.png"));
			animList.get(currentIndex).stop();
			animList.get(currentIndex).start();
			start.setAlpha(255);
			train.setAlpha(255);
		}
		switch(currentIndex)
		{
			case 0:
				changeImagePosition(start, 65, 216);
				changeImagePosition(train, 163, 305);
				break;
			case 1:
				changeImagePosition(start, 292, 88);
				changeImagePosition(train, 320, 165);
				break;
			case 2:
				changeImagePosition(start, 594, 207);
				changeImagePosition(train, 695, 292);
				break;
			case 3:
				changeImagePosition(start, 339, 379);
				changeImagePosition(train, 452, 480);
				break;		
			case 4:
				changeImagePosition(start, 686, 415);
				changeImagePosition(train, 807, 550);
				break;
			case 5:
				((ImageView) findViewById(102)).setImageBitmap(getBitmap("more/more1.png"));
				start.setAlpha(0);
				train.setAlpha(0);
				btn.setImageBitmap(getBitmap("map/btn2.png"));
				break;
			case 6:
				btn.setImageBitmap(getBitmap("map/btn1.png"));
				start.setAlpha(0);
				train.setAlpha(0);
				((ImageView) findViewById(102)).setImageBitmap(getBitmap("more/more2.png"));
				break;
		}
	}
	public void pressEnterKey()
	{
		
		// Blocks a second launch until onResume or a failed case clears the flag.
		if(!isStartActivity)
		{
			isStartActivity = true;
			switch(currentIndex)
			{
				case 0:
					replaceActivity(FindSeat.class);
					break;
				case 1:
					replaceActivity(TourGuide.class);
					break;
				case 2:
					replaceActivity(TrainFood.class);
					break;
				case 3:
					replaceActivity(Energy.class);
					break;
				case 4:
					replaceActivity(FindTrunk.class);
					break;
				case 5:
					{
						stopHari();
						// Stored entries 1–9 (trains 2–10) are loaded; train 1 is always owned.
						for(int i=1;i<trainTag.length;i++)
						{
							trainTag[i]=readIntData("trainTag"+i);
						}
						trainTag[0]=2;
						trainIndex=2;
						isDressTrain=true;
						dressTrain();
					}
					break;
				case 6:
					if(MainActivity.isNetOK)
					{
						boolean found = false;
						if(More.listUrl != null)
						{
							for(int i=0;i<More.listUrl.size();i++)
							{
								// Each entry is split on "|" and its first field is compared with
								// the channel. More opens only when the channel is listed.
								String[] fields = More.listUrl.get(i).split("\\|");
								if(fields[0].equals(DemoApplication.channel))
								{
									found = true;
									break;
								}
							}
						}
						if(found)
						{
							replaceActivity(More.class);
						}else
						{
							Toast.makeText(this, "该功能暂未上线", Toast.LENGTH_SHORT).show();
							isStartActivity = false;
						}
					}else
					{
						Toast.makeText(this,"网络问题，退出重试", Toast.LENGTH_SHORT).show();
						isStartActivity = false;
					}
					break;
			}			
		}
	}
	
	private void saveDressTrainData()
	{
		writeIntData("gold",gold);
		writeIntData("currentTrain",currentTrain);
		for(int i=1;i<trainTag.length;i++)
		{
			writeIntData("trainTag"+i,trainTag[i]);
		}
	}
	int backKeyCount = 0;
	private void pressBackKey()
	{
		// Leaving the shop restarts the view 100 loop that stopHari halted and removes views
		// 198–212, which covers the frames, mask, slots and incoming slot.
		if(isDressTrain)
		{
			isGoldLessShow=false;
			layout.removeView(findViewById(197));
			runnable.run();
			for(int i=198;i<=212;i++)
			{
				layout.removeView(findViewById(i));
				isDirectionKeyEnable = true;
				train.setImageBitmap(getBitmap("map/train"+currentTrain+".png"));
			}
		}
		
		isStartActivity = false;
		
		if(isDressTrain)
		{
			currentIndex = 0;
			pressDirectionKey();
			isDressTrain=false;
		}else
		{
			// Two presses within 2000 ms end the app; the delayed reset clears the count in
			// between.
			isShowLoading = true;
			if(backKeyCount>=1)
			{
				finish();
				System.exit(0);
			}else
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						backKeyCount++;
						Toast.makeText(Map.this, "再按一次，退出应用", Toast.LENGTH_SHORT).show();
					}
				});
				
				new Handler().postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						backKeyCount = 0;
					}
				}, 2000);
			}
		}
		
		
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Stops the highlighted animation on every key. A direction key then restarts the
		// animation of the newly highlighted one in pressDirectionKey.
		if(currentIndex>-1 &&  currentIndex<5)
		{
			animList.get(currentIndex).stop();
		}
		// Back and Enter wait for the train shop's slide, as Left and Right do.
		if(!isPressKey)
		{
			return super.onKeyUp(keyCode, event);
		}
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:	
			pressBackKey();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if(isDressTrain)
			{
				dressTrainEnter();
			}else
			{
				pressEnterKey();
			}
			break;		
		}
		if(!isDirectionKeyEnable)
		{
			return super.onKeyUp(keyCode, event);
		}else
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if(isDressTrain)
					{
						dressTrainPressLeft();
					}else
					{
						currentIndex--;
						pressDirectionKey();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if(isDressTrain)
					{
						dressTrainPressRight();
					}else
					{
						currentIndex++;
						pressDirectionKey();	
					}
					break;	
			}
			return super.onKeyUp(keyCode, event);
			
		}
	}
	
	/**
	 * Needs the three animations loaded by runnableLoad before it is called.
	 */
	private void stopHari() 
	{
		handler.removeCallbacks(runnable);
		for(int i=0;i<3;i++)
		{
			hariList.get(i).stop();
		}
	}
	
	Runnable runnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			// Picks one of the three animations and repeats every 4000 ms until stopHari removes it.
			int rdm = new Random().nextInt(3);
			playAnim(hariList.get(rdm));
			handler.postDelayed(this, 4000);
		}
	};
	MediaPlayer firstEnter;
	private void playHello()
	{
		// The listeners start the clip once it is ready and, when it ends, release it and clear
		// the field so onStop skips it.
		firstEnter = MediaPlayer.create(this, R.raw.first_enter);
		firstEnter.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				firstEnter = mp;
				firstEnter.start();
			}
		});
		firstEnter.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				firstEnter.release();
				firstEnter = null;
			}
		});
	}

	/**
	 * Stopping first makes an animation that is already running restart from its first frame.
	 */
	private void playAnim(AnimationDrawable anim)
	{
		findViewById(100).setBackgroundDrawable(anim);
		anim.stop();
		anim.start();
	}
	
}
