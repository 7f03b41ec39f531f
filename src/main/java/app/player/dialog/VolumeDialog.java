package app.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import app.categories.R;

/**
 * Dialog that shows the volume as the level of coreLayout's background drawable. It closes itself
 * once no change has happened for timeToSleep ms.
 */
public class VolumeDialog extends Dialog {
    /**
     * all parameters used for VolumeDialog
     *
     */

    // width and height
    private int width;
    private int height;

    // layout whose background level shows the current volume
    private View coreLayout;
    // Create an item to reference in the dialog
    private VolumeDialog thisItem;
    //the object itself
    private VolumeDialog volumeDialog;

    // volmeIncrements
    private  int volumeIncrements = 100;
     // maximum and minimum audiovolume
    private int maxVolume = 10000;
    private int minVolume = 0;

    //current audiovolume
    private int currentVolume;

    //timings / timers
    private long timeToSleep = 10000;
    private long timerSteps = 1000;
    private long executedTime;


    /**
     * method that calls constructor of parent
     * @param context
     * context of app
     */
    public VolumeDialog(Context context) {

        super(context);

        setContentView(R.layout.dialog_volume);

        // object references to itself
        volumeDialog = this;

        // layout whose background level shows the volume
        coreLayout = findViewById(R.id.dialog_volume_constraint);

        // Create an item to reference in the dialog
        thisItem = this;

    }


    // getters
    public View getCoreLayout() {
        return coreLayout;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public long getExecutedTime() {
        return executedTime;
    }

    public int getHeight() {
        return height;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public int getMinVolume() {
        return minVolume;
    }

    public VolumeDialog getThisItem() {
        return thisItem;
    }

    public long getTimeToSleep() {
        return timeToSleep;
    }

    public long getTimerSteps() {
        return timerSteps;
    }

    public VolumeDialog getVolumeDialog() {
        return volumeDialog;
    }

    public int getVolumeIncrements() {
        return volumeIncrements;
    }

    public int getWidth() {
        return width;
    }

    /**
     * methods for increasing / decreasing volume
     */
    public void decreaseVolume(){

        // The floor check uses equality. It holds because setCurrentVolume stores multiples of
        // volumeIncrements and each step removes exactly one increment.
        if(currentVolume == 0){
            return;
        }
        currentVolume -= volumeIncrements;

        // Updating executedTime restarts the inactivity period the close timer checks.
        coreLayout.getBackground().setLevel(currentVolume);
        executedTime = System.currentTimeMillis();
    }

    public void increaseVolume(){

        if(currentVolume == maxVolume){
            return;
        }
        currentVolume += volumeIncrements;

        coreLayout.getBackground().setLevel(currentVolume);

        executedTime = System.currentTimeMillis();
    }

    //setters
    public void setCoreLayout(View coreLayout) {
        this.coreLayout = coreLayout;
    }

    /**
     * Takes a step count, not a raw level. With the default increment of 100, 5 becomes 500.
     */
    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume*volumeIncrements;
    }

    public void setExecutedTime(long executedTime) {
        this.executedTime = executedTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setMinVolume(int minVolume) {
        this.minVolume = minVolume;
    }

    public void setThisItem(VolumeDialog thisItem) {
        this.thisItem = thisItem;
    }

    public void setTimeToSleep(long timeToSleep) {
        this.timeToSleep = timeToSleep;
    }

    public void setTimerSteps(long timerSteps) {
        this.timerSteps = timerSteps;
    }

    public void setVolumeDialog(VolumeDialog volumeDialog) {
        this.volumeDialog = volumeDialog;
    }

    public void setVolumeIncrements(int volumeIncrements) {
        this.volumeIncrements = volumeIncrements;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Call after setCurrentVolume so the first drawn level is correct. The close timer re-arms
     * itself until the volume has been idle long enough.
     */
    public void startDialog(){

        // Set currentVolume and start everything for these layout
        coreLayout.getBackground().setLevel(currentVolume);
        executedTime = System.currentTimeMillis();

        // start timer to close dialog
        final CountDownTimer volumeTimer = new CountDownTimer(timeToSleep,timerSteps) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                // keep waiting while the last change is more recent than timeToSleep milliseconds
                if(System.currentTimeMillis()-executedTime<timeToSleep){
                    // start() runs a full new timeToSleep period, so closing can come up to almost
                    // twice timeToSleep after the last change. Example: with 10 s, a change at 9 s
                    // fails the check at 10 s, and the dialog closes at 20 s.
                    start();
                }
                else{
                    Log.d("CLOSING VOLUME","CLOSING VOLUME");
                    try{
                        // Any exception from dismiss is ignored, so a timer firing after the
                        // window is gone does not crash.
                        volumeDialog.dismiss();
                    }
                    catch(Exception e){
                    }
                }
            }
        };
        volumeTimer.start();

    }
}
