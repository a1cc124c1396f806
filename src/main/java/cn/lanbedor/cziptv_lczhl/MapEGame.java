/*
 * Drives a map screen that is worked by remote-control key releases. The direction keys cycle
 * through five station hotspots and a button, and Enter either opens another activity for a
 * station or opens a train shop drawn over the map. The shop is a carousel of three slots, each a
 * train, a tag and a lock: IDs 201-203 on the left, 204-206 in the centre, 207-209 on the right,
 * plus an incoming slot at 210-212. A slide animates these views for 500 ms, then handler message
 * 1 or 2 renames the IDs so the centre is again 204-206. Gold, the chosen train and the ownership
 * flags in trainTag go through readIntData and writeIntData, while a repeating runnable plays one
 * of three Harry animations on view 100 every 4 s.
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

/**
 * 铁路上的iptv主界面-车站之地图
 */
public class MapEGame extends BaseActivity {
    /**
     * currentIndex is the map selection, which pressDirectionKey keeps in 0..5: 0-4 are stations
     * and 5 is the button. goldId is the last ID given to a gold-display view; calcGold counts up
     * from 1000, so those views own IDs 1001..goldId.
     */
    int currentIndex = 0, goldId = 1000;
    ImageView btn, train;
    View start, ivSelected, ivSelect;
    /**
     * currentTrain is the 1-based train used on the map, stored under "currentTrain". trainIndex
     * is the train in the shop's centre slot, from 1 to 10.
     */
    int currentTrain = 1, trainIndex;
    /**
     * isPressKey is false while a shop slide runs and turns true again when message 1 or 2
     * arrives. isGoldLessShow and isPlaying keep the gold-less popup and its sound from repeating.
     */
    boolean isDressTrain, isDirectionKeyEnable = true, isGoldLessShow, isFirstEnter = true, isPressKey = true, isPlaying;
    MediaPlayer firstEnter;
    /**
     * Slot i holds the state of train i+1, and the value 2 means owned. Slot 0 is forced to 2 when
     * the shop opens, so the first train is always owned.
     */
    int[] trainTag = new int[10];
    /**
     * animList holds the five station animations in currentIndex order. hariList holds the three
     * Harry animations that runnable picks from at random.
     */
    List<AnimationDrawable> animList, hariList, animList2;
    //加载哈利的其余动画，开始循环播放并播放欢迎语音
    Runnable runnableLoad = new Runnable() {
        @Override
        public void run() {
            // These two calls bring hariList to three entries, and runnable picks indices 0-2, so
            // it may only run after this.
            hariList.add(addAnimation("map/harry2", false));
            hariList.add(addAnimation("map/harry3", false));
            // Starts the cycle at once; from here runnable reposts itself.
            runnable.run();
            playHello();
        }
    };
    List<Integer> listSound;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On messages 1 and 2 while the dress-train screen is open, this shows the marker for
            // the centred train and unlocks the keys again. It shows "selected" if that train is the
            // current one, otherwise "select". The slide handlers lock the keys and post one of
            // these messages once the 500 ms slide has finished.
            if (isDressTrain && (msg.what == 1 || msg.what == 2)) {
                if (currentTrain == trainIndex) {
                    ivSelected.setAlpha(255);
                } else {
                    ivSelect.setAlpha(255);
                }
                isPressKey = true;
            }
            switch (msg.what) {
                case 1:
                    // Message 1 follows a slide to the right. The old left slot has moved
                    // off-screen and is removed, the centre becomes the left slot, the right
                    // becomes the centre, and the incoming slot becomes the right one. At
                    // trainIndex 10 there is no incoming slot, so 207-209 stay empty.
                    layout.removeView(findViewById(201));
                    layout.removeView(findViewById(202));
                    layout.removeView(findViewById(203));
                    findViewById(204).setId(201);
                    findViewById(205).setId(202);
                    findViewById(206).setId(203);
                    findViewById(207).setId(204);
                    findViewById(208).setId(205);
                    findViewById(209).setId(206);
                    if (trainIndex != 10) {
                        findViewById(210).setId(207);
                        findViewById(211).setId(208);
                        findViewById(212).setId(209);
                    }
                    break;
                case 2:
                    // Message 2 mirrors message 1 after a slide to the left. At trainIndex 1 there
                    // is no train further left, so 201-203 stay empty.
                    layout.removeView(findViewById(207));
                    layout.removeView(findViewById(208));
                    layout.removeView(findViewById(209));
                    findViewById(204).setId(207);
                    findViewById(205).setId(208);
                    findViewById(206).setId(209);
                    findViewById(201).setId(204);
                    findViewById(202).setId(205);
                    findViewById(203).setId(206);
                    if (trainIndex != 1) {
                        findViewById(210).setId(201);
                        findViewById(211).setId(202);
                        findViewById(212).setId(203);
                    }
                    break;
                case 3:
                    // Ends the 4 s pause that buyTrain sets before the gold-less sound may play
                    // again.
                    isPlaying = false;
                    break;
                case 4:
                    if (gamePool != null) {
                        // Plays one of the sounds stored under keys 0 to 3, chosen at random.
                        gamePool.play(gameSoundMap.get(new Random().nextInt(4)), 1, 1, 0, 0, 1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard set by pressEnterKey so a station can be opened again after coming
        // back.
        isStartActivity = false;
        // Adding zero redraws the gold digits without changing the amount, since calcGold clears
        // and rebuilds them.
        calcGold(true, 0);
        // onCreate has already loaded audio and started the background sound, so only later
        // resumes reload them and play a random sound 500 ms on.
        if (isFirstEnter) {
            isFirstEnter = false;
        } else {
            playBgSound();
            initAudio();
            handler.sendEmptyMessageDelayed(4, 500);
        }
    }

    private void initAudio() {
        // The order here fixes each sound's position in the list passed to loadAudio.
        listSound = new ArrayList<Integer>();
        listSound.add(R.raw.welcome);
        listSound.add(R.raw.hello);
        listSound.add(R.raw.how_are_you);
        listSound.add(R.raw.hello2);
        listSound.add(R.raw.goldless);
        loadAudio(listSound);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        initAudio();
        playBgSound();
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (firstEnter != null) {
            if (firstEnter.isPlaying()) {
                firstEnter.release();
                firstEnter = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending Harry post so the 4 s cycle ends with the activity.
        handler.removeCallbacks(runnable);
    }

    private void init() {
        // The IDs used here stay below 197 or at 456, clear of the shop's 197-212 and of the gold
        // views from 1001 up.
        addPic(0, "map/bg.jpg", 0, 0);
        animList = new ArrayList<AnimationDrawable>();
        animList.add(addAnimation(1, "map/mountain", 144, 180, false));
        animList.add(addAnimation(2, "map/square", 362, 39, false));
        animList.add(addAnimation(3, "map/avenue", 664, 170, false));
        animList.add(addAnimation(4, "map/coast", 438, 364, false));
        animList.add(addAnimation(5, "map/valley", 774, 398, false));
        // Only the first station animates at start, which matches currentIndex 0.
        animList.get(0).start();
        btn = addPic(101, "map/btn1.png", 948, 20);
        addAnimation(456, "map/start", 65, 216, false).start();
        start = findViewById(456);
        changeImagePosition(start, 0, 0);
        // gold must be read here, before onResume's calcGold draws it.
        gold = readGold();
        currentTrain = readIntData("currentTrain");
        // The map train picture is named after the 1-based currentTrain, e.g. train3.png for train
        // 3.
        train = addPic(-1, "map/train" + currentTrain + ".png", 163, 305);
        hariList = new ArrayList<AnimationDrawable>();
        addPic(100, "map/harry1/harry1_01.png", 900, 256, false, 0, 0);
        hariList.add(addAnimation("map/harry1", false));
        findViewById(100).setBackgroundDrawable(hariList.get(0));
        // The other Harry animations load 100 ms later in runnableLoad.
        handler.postDelayed(runnableLoad, 100);
    }

    public void dressTrain() {
        // trainIndex is 2 when this runs, so the left slot holds train 1, the centre train 2 and
        // the right train 3. ivSelected and ivSelect share a position, and only one of them is
        // shown at a time.
        addPic(200, "map/buy_mask.png", 0, 0);
        ivSelected = addPic(198, "map/selected.png", 457, 155);
        ivSelected.setAlpha(0);
        ivSelect = addPic(199, "map/select.png", 457, 155);
        //第1个车厢图
        addPic(201, "map/train_1.png", 40, 132);
        //第1张标签图片
        addPic(202, "map/tag_" + getTag(trainIndex - 1) + ".png", 116, 484);
        //上锁状态
        addPic(203, "map/lock.png", 191, 289);
        // Train 1 is always owned, so its lock stays hidden.
        findViewById(203).setAlpha(0);
        // trainTag[1] is train 2. An unowned train uses the locked art from getTrain, while an
        // owned one uses train_2.png and hides the lock.
        if (trainTag[1] != 2) {
            addPic(204, "map/train_" + getTrain(2) + ".png", 466, 132);
            addPic(205, "map/tag_" + getTag(trainIndex) + ".png", 542, 484);
            addPic(206, "map/lock.png", 617, 289);
        } else {
            addPic(204, "map/train_2.png", 466, 132);
            addPic(205, "map/tag_" + getTag(trainIndex) + ".png", 542, 484);
            addPic(206, "map/lock.png", 617, 289);
            findViewById(206).setAlpha(0);
        }
        // If train 2 is the current one, the centre shows the "selected" marker and tag 99.
        if (trainIndex == currentTrain) {
            ivSelect.setAlpha(0);
            ivSelected.setAlpha(255);
            ((ImageView) findViewById(205)).setImageBitmap(getBitmap("map/tag_99.png"));
        }
        if (trainTag[2] != 2) {
            addPic(207, "map/train_" + getTrain(3) + ".png", 892, 132);
            addPic(208, "map/tag_" + getTag(trainIndex + 1) + ".png", 968, 484);
            addPic(209, "map/lock.png", 1043, 289);
        } else {
            addPic(207, "map/train_3.png", 892, 132);
            addPic(208, "map/tag_" + getTag(trainIndex + 1) + ".png", 968, 484);
            addPic(209, "map/lock.png", 1043, 289);
            findViewById(209).setAlpha(0);
        }
    }

    //返回列车图片资源名称
    public int getTrain(int index) {
        // index is 1-based. An unowned train uses a picture number 100 higher: unowned train 4
        // gives 104, owned gives 4.
        return trainTag[index - 1] != 2 ? index + 100 : index;
    }

    //返回标签状态
    public int getTag(int index) {
        // 99 marks the current train and 0 an owned one. An unowned train gets its own index
        // capped at 6, so unowned train 8 gives 6. Trains 6 to 10 thus share tag_6, the same
        // grouping as the 2000 price in dressTrainEnter.
        if (currentTrain == index) {
            return 99;
        }
        if (trainTag[index - 1] != 2) {
            return index > 6 ? 6 : index;
        }
        return 0;
    }

    public void showLockIfNotOwned(View view, int train) {
        // 255 shows the lock over an unowned train and 0 hides it; train is 1-based.
        if (trainTag[train - 1] != 2) {
            view.setAlpha(255);
        } else {
            view.setAlpha(0);
        }
    }

    public void dressTrainPressRight() {
        if (isPressKey) {
            // Nothing lies right of train 10, so the key is ignored and the keys stay unlocked.
            if (trainIndex > 9) {
                isPressKey = true;
            } else {
                // Runs before trainIndex changes, so it reads the tag of the train leaving the
                // centre.
                dressTrainMove();
                trainIndex++;
                // The incoming slot starts one slot width right of the right slot, at 1318 = 892 +
                // 426, and holds the train after the new centre.
                if (trainIndex < 10) {
                    addPic(210, "map/train_" + getTrain(trainIndex + 1) + ".png", 1318, 132);
                    addPic(211, "map/tag_" + getTag(trainIndex + 1) + ".png", 1394, 484);
                    addPic(212, "map/lock.png", 1469, 289);
                    showLockIfNotOwned(findViewById(212), trainIndex + 1);
                    // When trainIndex has just become 2, the previous centre was train 1, which
                    // had no left slot, so only 204-212 move.
                    if (trainIndex == 2) {
                        for (int i = 204; i <= 212; i++) {
                            findViewById(i).animate().translationXBy(xScale * -426).setDuration(500).start();
                        }
                    } else {
                        for (int i = 201; i <= 212; i++) {
                            findViewById(i).animate().translationXBy(xScale * -426).setDuration(500).start();
                        }
                    }
                }
                // Moving onto train 10 adds no incoming slot, so only the three existing slots
                // move.
                if (trainIndex == 10) {
                    for (int i = 201; i <= 209; i++) {
                        findViewById(i).animate().translationXBy(xScale * -426).setDuration(500).start();
                    }
                }
                // Sent once the 500 ms slide ends, so the IDs are renamed after the views reach
                // their new places; this message also unlocks the keys.
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    public void dressTrainPressLeft() {
        if (isPressKey) {
            // At train 1 the key is ignored.
            if (trainIndex < 2) {
                isPressKey = true;
            } else {
                dressTrainMove();
                trainIndex--;
                // The incoming slot starts at -386 = 40 - 426, one slot width left of the left
                // slot.
                if (trainIndex > 1) {
                    addPic(210, "map/train_" + getTrain(trainIndex - 1) + ".png", -386, 132);
                    addPic(211, "map/tag_" + getTag(trainIndex - 1) + ".png", -310, 484);
                    addPic(212, "map/lock.png", -235, 289);
                    showLockIfNotOwned(findViewById(212), trainIndex - 1);
                    // Coming back from train 10 there was no right slot, so 207-209 are skipped.
                    if (trainIndex == 9) {
                        for (int i = 201; i <= 206; i++) {
                            findViewById(i).animate().translationXBy(xScale * 426).setDuration(500).start();
                        }
                        for (int i = 210; i <= 212; i++) {
                            findViewById(i).animate().translationXBy(xScale * 426).setDuration(500).start();
                        }
                    } else {
                        for (int i = 201; i <= 212; i++) {
                            findViewById(i).animate().translationXBy(xScale * 426).setDuration(500).start();
                        }
                    }
                }
                if (trainIndex == 1) {
                    for (int i = 201; i <= 209; i++) {
                        findViewById(i).animate().translationXBy(xScale * 426).setDuration(500).start();
                    }
                }
                handler.sendEmptyMessageDelayed(2, 500);
            }
        }
    }

    /**
     * 车厢滑动时一些特殊处理和移除画面中的弹窗<br>
     * 并改变按键状态以使按键无效
     */
    private void dressTrainMove() {
        isPressKey = false;
        // The tag is read for the train leaving the centre; when that train is owned but not
        // current, its tag is set to tag_0.
        if (getTag(trainIndex) == 0) {
            ((ImageView) findViewById(205)).setImageBitmap(getBitmap("map/tag_0.png"));
        }
        ivSelected.setAlpha(0);
        ivSelect.setAlpha(0);
        // Removes any gold-less popup, and clearing the flag lets buyTrain show it again for the
        // next train.
        layout.removeView(findViewById(197));
        isGoldLessShow = false;
    }

    public void buyTrain(int price) {
        // Without enough gold, the popup appears once until the next slide or Back. The sound
        // under key 4 plays at most once every 4 s, since message 3 clears isPlaying.
        if (gold < price) {
            if (!isGoldLessShow) {
                isGoldLessShow = true;
                addPic(197, "map/gold_less.png", 398, 163);
            }
            if (!isPlaying) {
                isPlaying = true;
                handler.sendEmptyMessageDelayed(3, 4000);
                if (gamePool != null) {
                    gamePool.play(gameSoundMap.get(4), 1, 1, 0, 0, 1);
                }
            }
        } else {
            // Deducting through calcGold also redraws the digits.
            calcGold(false, price);
            trainTag[trainIndex - 1] = 2;
            ((ImageView) findViewById(204)).setImageBitmap(getBitmap("map/train_" + getTrain(trainIndex) + ".png"));
            selectTrainStyle();
            findViewById(206).setAlpha(0);
            // Saves gold, current train and flags together, so all three are stored after each
            // purchase.
            saveDressTrainData();
        }
    }

    private void selectTrainStyle() {
        // If the old current train sits in the left or right slot, its tag drops from 99 to 0,
        // since it is owned but no longer current. Example: with current 3 and centre 4, view 202
        // shows train 3.
        if (currentTrain + 1 == trainIndex) {
            ((ImageView) findViewById(202)).setImageBitmap(getBitmap("map/tag_0.png"));
        }
        if (currentTrain - 1 == trainIndex) {
            ((ImageView) findViewById(208)).setImageBitmap(getBitmap("map/tag_0.png"));
        }
        // Only currentTrain changes here; pressBackKey refreshes the map picture on leaving the
        // shop.
        currentTrain = trainIndex;
        ivSelect.setAlpha(0);
        ivSelected.setAlpha(255);
        ((ImageView) findViewById(205)).setImageBitmap(getBitmap("map/tag_99.png"));
    }

    public void dressTrainEnter() {
        // Train 1 always lands here because trainTag[0] is 2. Unowned trains 2 to 5 cost 200, 300,
        // 500 and 1000, and trains 6 to 10 cost 2000.
        if (trainTag[trainIndex - 1] == 2) {
            selectTrainStyle();
            saveDressTrainData();
        } else {
            switch (trainIndex) {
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
     * 起始ID为1000<br>
     * 计算金币数值<br>
     *
     * @param isAdd  是否增加了金额
     * @param amount 如果增加了金额是增加的相应数值，如果减少了金额是消费的相应数值
     */
    public void calcGold(boolean isAdd, int amount) {
        // Removes every gold view from the previous draw before numbering starts again from 1000.
        for (int i = 1001; i <= goldId; i++) {
            layout.removeView(findViewById(i));
        }
        goldId = 1000;
        if (isAdd) {
            gold += amount;
        } else {
            gold -= amount;
        }
        // A negative total is kept in gold but not drawn, so the area stays empty.
        if (gold < 0) {
            return;
        }
        String goldText = String.valueOf(gold);
        char[] goldChars = goldText.toCharArray();
        // Digits are right-aligned: the last sits at x 887 and each earlier one 30 px further
        // left. For 250, '2' is at 827, '5' at 857 and '0' at 887 (IDs 1001-1003). The x sign then
        // goes to 787 (1004) and the coin to 727 (1005).
        for (int i = 0; i < goldChars.length; i++) {
            int num = goldChars[i] - '0';
            addPic(++goldId, "map/gold" + num + ".png", 887 - (goldChars.length - 1 - i) * 30, 60);
        }
        addPic(++goldId, "map/goldx.png", 887 - goldChars.length * 30 - 10, 60);
        addPic(++goldId, "map/gold.png", 887 - (goldChars.length + 2) * 30 - 10, 53);
    }

    public void pressDirectionKey() {
        // Wraps the selection to 0..5: moving right from the button returns to station 0, and
        // moving left from station 0 goes to the button.
        if (currentIndex == 6) {
            currentIndex = 0;
        }
        if (currentIndex == -1) {
            currentIndex = 5;
        }
        if (currentIndex > -1 && currentIndex < 5) {
            btn.setImageBitmap(getBitmap("map/btn1.png"));
            // Stopping first makes the animation restart from its first frame; onKeyUp stops it
            // again on the next key release.
            animList.get(currentIndex).stop();
            animList.get(currentIndex).start();
            start.setAlpha(255);
            train.setAlpha(255);
        }
        switch (currentIndex) {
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
            // Index 5 is the button: the marker and train are hidden and the button shows its
            // highlighted picture.
            case 5:
                start.setAlpha(0);
                train.setAlpha(0);
                btn.setImageBitmap(getBitmap("map/btn2.png"));
                break;
        }
    }

    public void pressEnterKey() {
        // isStartActivity blocks a second launch until onResume or pressBackKey clears it.
        if (!isStartActivity) {
            isStartActivity = true;
            switch (currentIndex) {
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
                    stopHari();
                    // Index 0 is not read; it is set to owned just below.
                    for (int i = 1; i < trainTag.length; i++) {
                        trainTag[i] = readIntData("trainTag" + i);
                    }
                    trainTag[0] = 2;
                    // The shop opens with train 2 in the centre so that train 1 can fill the left
                    // slot.
                    trainIndex = 2;
                    isDressTrain = true;
                    dressTrain();
                    break;
                case 6:
                    if (MainActivity.isNetOK) {
                        replaceActivity(More.class);
                    } else {
                        Toast.makeText(this, "网络问题，退出重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private void saveDressTrainData() {
        // Flags are stored as "trainTag1" to "trainTag9"; index 0 is not stored.
        writeIntData("gold", gold);
        writeIntData("currentTrain", currentTrain);
        for (int i = 1; i < trainTag.length; i++) {
            writeIntData("trainTag" + i, trainTag[i]);
        }
    }

    /**
     * Counts Back presses outside the shop; a second press within 2 s exits.
     */
    int backKeyCount = 0;

    private void pressBackKey() {
        // Leaving the shop removes the popup and every view from 198 to 212, the mask at 200
        // included. It also restarts the Harry cycle that stopHari stopped and shows the chosen
        // train on the map.
        if (isDressTrain) {
            isGoldLessShow = false;
            layout.removeView(findViewById(197));
            runnable.run();
            for (int i = 198; i <= 212; i++) {
                layout.removeView(findViewById(i));
                isDirectionKeyEnable = true;
                train.setImageBitmap(getBitmap("map/train" + currentTrain + ".png"));
            }
        }
        isStartActivity = false;
        if (isDressTrain) {
            // Returns the selection to station 0 and redraws the marker there.
            currentIndex = 0;
            pressDirectionKey();
            isDressTrain = false;
        } else {
            isShowLoading = true;
            if (backKeyCount >= 1) {
                finish();
                System.exit(0);
            } else {
                // The first press only counts and shows the toast; the delayed reset below clears
                // the count after 2000 ms.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backKeyCount++;
                        Toast.makeText(MapEGame.this, "再按一次，退出应用", Toast.LENGTH_SHORT).show();
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backKeyCount = 0;
                    }
                }, 2000);
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Picks one of the three Harry animations.
            int rdm = new Random().nextInt(3);
            // Reposting itself keeps the cycle going every 4 s until stopHari or onDestroy removes
            // it.
            playAnim(hariList.get(rdm));
            handler.postDelayed(this, 4000);
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each key release stops the selected station's animation, and pressDirectionKey restarts
        // it for the new selection.
        if (currentIndex > -1 && currentIndex < 5) {
            animList.get(currentIndex).stop();
        }
        // Back and Enter wait for the train shop's slide, as Left and Right do.
        if (!isPressKey) {
            return super.onKeyUp(keyCode, event);
        }
        // Enter and Back are handled before the isDirectionKeyEnable check, so that flag does not
        // block them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (isDressTrain) {
                    dressTrainEnter();
                } else {
                    pressEnterKey();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                pressBackKey();
                break;
        }
        if (!isDirectionKeyEnable) {
            return super.onKeyUp(keyCode, event);
        }
        switch (keyCode) {
            // Up acts as Left and Down acts as Right, both on the map and in the shop.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isDressTrain) {
                    dressTrainPressLeft();
                } else {
                    currentIndex--;
                    pressDirectionKey();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isDressTrain) {
                    dressTrainPressRight();
                } else {
                    currentIndex++;
                    pressDirectionKey();
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void stopHari() {
        handler.removeCallbacks(runnable);
        // hariList must hold all three animations here; runnableLoad adds the last two 100 ms
        // after init.
        for (int i = 0; i < 3; i++) {
            hariList.get(i).stop();
        }
    }

    private void playHello() {
        firstEnter = MediaPlayer.create(this, R.raw.first_enter);
        // The player is released when playback ends, or in onStop if it is still playing, and the
        // field is set to null both times.
        firstEnter.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                firstEnter.release();
                firstEnter = null;
            }
        });
        firstEnter.start();
    }

    private void playAnim(AnimationDrawable anim) {
        findViewById(100).setBackgroundDrawable(anim);
        // Calling stop before start makes a running AnimationDrawable replay from its first frame,
        // since start alone has no effect while it runs.
        anim.stop();
        anim.start();
    }

}
