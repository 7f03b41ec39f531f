package app.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.EditText;

import app.categories.R;

/**
 * Dialog that shows the current audio delay. It closes itself once setDelay has not been called
 * for timeToSleep ms.
 */
public class AudioDelayDialog extends Dialog {
    /**
     * all parameters used for AudioDelayDialog
     *
     */

    // width and height
    private int width;
    private int height;

    // field that shows the audio delay
    private EditText editText;
    /**
     * setDelay neither reads nor writes currentDelay. Only setCurrentDelay sets it.
     */
    private long currentDelay;
    // Create an item to reference in the dialog
    private AudioDelayDialog thisItem;
    //the object itself
    private AudioDelayDialog audiodelayDialog;

    //timings / timers
    private long timeToSleep = 10000;
    private long timerSteps = 1000;
    private long executedTime;


    /**
     * method that calls constructor of parent
     * @param context
     * context of app
     */
    public AudioDelayDialog(Context context) {

        super(context);

        setContentView(R.layout.dialog_audiodelay);

        // object references to itself
        audiodelayDialog = this;

        // field that shows the audio delay
        editText = findViewById(R.id.audio_delay);

        // Create an item to reference in the dialog
        thisItem = this;

    }


    // getters
    public long getCurrentDelay() {
        return currentDelay;
    }

    public long getExecutedTime() {
        return executedTime;
    }

    public int getHeight() {
        return height;
    }

    public AudioDelayDialog getThisItem() {
        return thisItem;
    }

    public long getTimeToSleep() {
        return timeToSleep;
    }

    public long getTimerSteps() {
        return timerSteps;
    }

    public int getWidth() {
        return width;
    }

    public AudioDelayDialog getAudioDelayDialog() {
        return audiodelayDialog;
    }

    public void setAudioDelayDialog(AudioDelayDialog audiodelayDialog) {
        this.audiodelayDialog = audiodelayDialog;
    }

    //setters
    public void setCurrentDelay(int currentDelay) {
        this.currentDelay = currentDelay;
    }

    /**
     * Shows the value as passed, e.g. 250 shows "Audio Delay: 250". It also restarts the
     * inactivity period.
     */
    public void setDelay(long delay) {

        editText.setText(String.format("Audio Delay: %s", delay));

        executedTime = System.currentTimeMillis();
    }

    public void setExecutedTime(long executedTime) {
        this.executedTime = executedTime;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setThisItem(AudioDelayDialog thisItem) {
        this.thisItem = thisItem;
    }

    public void setTimeToSleep(long timeToSleep) {
        this.timeToSleep = timeToSleep;
    }

    public void setTimerSteps(long timerSteps) {
        this.timerSteps = timerSteps;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Does not set any text; call setDelay for the first value. As in VolumeDialog, each failed
     * idle check re-arms a full period, so closing comes between timeToSleep and almost twice that
     * after the last change.
     */
    public void startDialog(){

        executedTime = System.currentTimeMillis();

        // start timer to close dialog
        final CountDownTimer closeTimer = new CountDownTimer(timeToSleep,timerSteps) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                // keep waiting while the last change is more recent than timeToSleep milliseconds
                if(System.currentTimeMillis()-executedTime<timeToSleep){
                    start();
                }
                else{
                    Log.d("CLOSING AUDIODELAY","CLOSING AUDIODELAY");
                    try{
                        // Any exception from dismiss is ignored, so a late timer does not crash.
                        audiodelayDialog.dismiss();
                    }
                    catch(Exception e){
                    }
                }
            }
        };
        closeTimer.start();

    }
}
