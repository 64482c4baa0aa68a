/*
 * Turns a text view into a press-to-talk button that records while it is held. A press with
 * microphone permission shows the dialog, starts a 60-second countdown and starts AudioManager
 * recording. Dragging outside the button's screen bounds switches to a cancel prompt, and
 * returning inside switches back. Releasing inside keeps the file, releasing outside deletes it,
 * and a press that is too short shows a warning for one second. Outcomes reach a single
 * RecordingEvent listener. The code depends on the order of changeState calls relative to the
 * isRecording flag, because several states act only before or only after that flag is set.
 */
package com.velrefen.util.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.velrefen.R;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;

import java.io.File;

public class RecordButton extends AppCompatTextView implements AudioManager.AudioStateListener{

    /**
     * These constants are commands passed to changeState and are never stored; the button's state
     * is carried by isRecording and inner.
     */
    private static final int RECORDING_READY    = 0;
    private static final int RECORDING_NORMAL   = 1;
    private static final int RECORDING_CANCELABLE  = 2;
    private static final int RECORDING_CANCEL   = 3;
    private static final int RECORDING_END = 4;

    public static final int MAX_RECORD_TIME = 60;
    private CountDownTimer countDownTimer;
    /**
     * The button's screen bounds, captured at press time, are used to test whether the finger is
     * still over it.
     */
    private RectF rectF;
    private int rocordTime=0;
    /**
     * Whether the finger was last seen inside rectF, so the state changes only when the finger
     * crosses the edge.
     */
    private boolean inner = true;
    private Context context;
    private File recordFile;
    private boolean isRecording = false;
    private RecordingEvent recordingEvent=null;
    private AudioManager audioManager;
    private DialogManager dialogManager;
    /**
     * Timestamps from DateUtil.creatTimer taken at press and release; their difference is compared
     * with 700 to reject short presses.
     */
    private long start;
    private long end;

    public RecordButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){

        dialogManager = new DialogManager(context);
        // Recordings go to a "recordings" folder under the app's file path.
        audioManager = new AudioManager(AndroidUtil.getSystemFilePath(context) + "/recordings");
        audioManager.setOnAudioStateListener(this);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                if(hasRecordPermission(context.getPackageManager())) {
                    getCurrentRectF();
                    // Runs while isRecording is still false, so changeState takes its first-press
                    // branch and shows the dialog, starts the countdown and starts recording.
                    changeState(RECORDING_NORMAL);
                    inner = true;
                    // Set only after the state change above, because setting it first would skip
                    // starting the recorder.
                    isRecording = true;
                    if(recordingEvent != null){
                        recordingEvent.start();
                        // start is only stamped when a listener exists, and the duration check on
                        // release is also only reached with a listener.
                        start = DateUtil.creatTimer();
                    }
                }else {
                    if(recordingEvent != null){
                        recordingEvent.nonePermission();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isRecording) {
                    // Raw coordinates are screen positions, matching the bounds taken from
                    // getLocationOnScreen.
                    if (rectF.contains(event.getRawX(), event.getRawY())) {
                        if (!inner) {
                            changeState(RECORDING_NORMAL);
                            inner = true;
                        }
                    } else {
                        if (inner) {
                            changeState(RECORDING_CANCELABLE);
                            inner = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                end = DateUtil.creatTimer();
                if(countDownTimer!=null) {
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                if(isRecording){
                    if(inner){
                        // RECORDING_END runs endRecord while isRecording is still true, so the
                        // file is stopped into recordFile before the stop callback, where getFile
                        // can read it.
                        changeState(RECORDING_END);
                        if(recordingEvent != null){
                            // For example, start 1000 and end 1500 give 500, which is not above
                            // 700, so the warning path runs instead of stop.
                            if(end - start > 700){
                                recordingEvent.stop();
                            }else {
                                // The earlier dialog was already dismissed, so this only sets the
                                // button text; a fresh dialog is then shown with the warning and
                                // dismissed one second later.
                                changeState(RECORDING_NORMAL);
                                dialogManager.showRecordingDialog();
                                dialogManager.tooShort();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogManager.dimissDialog();
                                    }
                                },1000);
                            }
                        }
                    }else{
                        // Releasing outside the button dismisses the dialog and deletes the file
                        // before the cancel callback.
                        changeState(RECORDING_CANCEL);
                        if(recordingEvent != null){
                            recordingEvent.cancel();
                        }
                    }
                    // Cleared before endRecord below, so that call skips stopping again and only
                    // cancels the timer and resets the look.
                    isRecording = false;
                }
                endRecord();
                break;
            // A cancelled gesture is ended exactly like a release.
            case MotionEvent.ACTION_CANCEL:
                end = DateUtil.creatTimer();
                if(countDownTimer!=null) {
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                if(isRecording){
                    if(inner){
                        changeState(RECORDING_END);
                        if(recordingEvent != null){
                            if(end - start > 700){
                                recordingEvent.stop();
                            }else{
                                changeState(RECORDING_NORMAL);
                                dialogManager.showRecordingDialog();
                                dialogManager.tooShort();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogManager.dimissDialog();
                                    }
                                },1000);
                            }
                        }
                    }else{
                        changeState(RECORDING_CANCEL);
                        if(recordingEvent != null){
                            recordingEvent.cancel();
                        }
                    }
                    isRecording = false;
                }
                endRecord();
                break;
        }
        // The touch is still handed to the text view, and its result is returned.
        return super.onTouchEvent(event);
    }

    private void getCurrentRectF(){
        int[] location = new int[2];
        RecordButton.this.getLocationOnScreen(location);
        // The rectangle spans from the top-left corner on screen across the view's current width
        // and height.
        rectF = new RectF(location[0],location[1],location[0]+RecordButton.this.getWidth(),location[1] + RecordButton.this.getHeight());
    }

    private void changeState(int state){
        switch (state){
            case RECORDING_NORMAL:
                // Only on the first press does this start the dialog, timer and recorder; with
                // isRecording true it only refreshes the dialog and text.
                if(!isRecording) {
                    setBackgroundResource(R.drawable.bg_input_voice_active);
                    dialogManager.showRecordingDialog();
                    startCountDown();
                    audioManager.prepareAudio();
                }
                dialogManager.recording();
                this.setText(R.string.communication_send_voice_end);
                break;
            case RECORDING_CANCELABLE:
                if(isRecording) {
                    dialogManager.wantToCancel();
                }
                this.setText(R.string.communication_send_voice_cancel_2);
                break;
            case RECORDING_CANCEL:
                // Cleanup runs only during a recording; in both cases the button returns to its
                // ready look.
                if(isRecording) {
                    dialogManager.dimissDialog();
                    audioManager.cancel();
                }
                changeState(RECORDING_READY);
                break;
            case RECORDING_READY:
                setBackgroundResource(R.drawable.bg_input_voice);
                this.setText(R.string.communication_send_voice_start);
                break;
            case RECORDING_END:
                endRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Only drops the reference; the file stays on disk.
     */
    public void release(){
        if(recordFile != null){
            recordFile = null;
        }
    }

    /**
     * Safe to call repeatedly: stopping needs isRecording, and the timer is cancelled only if
     * present.
     */
    public void endRecord(){
        if(isRecording){
            dialogManager.dimissDialog();
            recordFile = audioManager.stop();
        }
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        changeState(RECORDING_READY);
    }

    @Override
    public void wellPrepared() {

    }

    private void startCountDown(){
        // A timer that is already running is kept, so one press never starts two countdowns.
        if(countDownTimer == null){
            // Runs for 60 seconds and ticks once per second to refresh the level and, near the
            // end, the remaining time.
            countDownTimer = new CountDownTimer(MAX_RECORD_TIME * 1000 , 1000) {

                @Override
                public void onTick(long l) {
                    Log.i("RecordButton","onTick: " + l);
                    // With a maximum of 7, levels run from 1 to 7 and map to images
                    // ic_recording_v1 to ic_recording_v7.
                    int curLevel =  audioManager.getVoiceLevel(7);
                    Log.i("RecordButton","当前等级: " + curLevel);
                    dialogManager.updateVoiceLevel(curLevel);
                    // For example, l = 9500 gives time 9, so the label shows 9; ticks with more
                    // than 10 seconds left leave the label as it is.
                    int time = (int)(l / 1000);
                    if(time <= 10) {
                        String showTime = String.format(context.getString(R.string.communication_record_voice_time), String.valueOf(time));
                        dialogManager.setLabel(showTime);
                    }
                }

                @Override
                public void onFinish() {
                    // At the limit, RECORDING_END first saves the file into recordFile and stop
                    // fires. RECORDING_CANCEL then calls audioManager.cancel, which finds no path
                    // because stop cleared it, so the saved file is not deleted. Both stop and
                    // cancel reach the listener.
                    if(isRecording) {
                        changeState(RECORDING_END);
                        if(recordingEvent != null){
                            recordingEvent.stop();
                            changeState(RECORDING_CANCEL);
                            recordingEvent.cancel();
                        }
                        isRecording = false;
                    }
                    // endRecord also cancels and nulls this timer, so a later press creates a new
                    // one.
                    endRecord();
                }
            };
            countDownTimer.start();
        }
    }


    public File getFile() {
        return recordFile;
    }

    public boolean hasRecordPermission(PackageManager pm){
        // Checks only the granted state of RECORD_AUDIO through the package manager and never
        // requests it.
        return pm.checkPermission(Manifest.permission.RECORD_AUDIO, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public void addEvent(RecordingEvent recordingEvent){
        // Only one listener is kept; a new call replaces the previous one.
        this.recordingEvent = recordingEvent;
    }


    /**
     * start follows a press with permission, stop a release inside the button after more than 700,
     * cancel a release outside or the time limit, and nonePermission a press without permission.
     */
    public interface RecordingEvent {
        void start();
        void stop();
        void cancel();
        void nonePermission();
    }
}
