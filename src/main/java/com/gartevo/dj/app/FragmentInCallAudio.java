/*
 * Drives the audio-call screen, which shows the remote party, a call timer, an in-call DTMF keypad
 * and speaker, mute, hang-up and video buttons. The host activity supplies the call, the remote
 * party and fragment switching through PhoneUtils.Callbacks, which is picked up in onAttach and
 * dropped in onDetach. A Linphone core listener, registered in onCreate and removed in onDestroy,
 * reacts to call state. Streaming starts the timer and enables the controls, call end swaps in
 * FragmentEndCall once, and an error finishes the activity. Speaker, mute and keypad flags live in
 * fields and survive recreation through the saved state; refreshInCallActions pushes them to both
 * the buttons and the audio engine.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.DialerUtils;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.PhoneFloatWindowView;
import com.lorlatix.circleicon.CircleIcon;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.FileUtils;

import java.util.HashSet;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.VideoFuncs;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * In Call Audio Fragment
 */
public class FragmentInCallAudio extends Fragment implements View.OnClickListener {
    private static final String TAG = FragmentInCallAudio.class.getCanonicalName();

    /**
     * Argument key read in onCreate. With no arguments at all the ball stays visible, but a bundle
     * that lacks this key yields false.
     */
    public static final String MOVING_BALL_VISIBLE = TAG + "MOVING_BALL_VISIBLE";

    /**
     * Local mirrors of the audio and keypad state; the toggles flip them, and refreshInCallActions
     * re-applies them after recreation.
     */
    private boolean isSpeakerEnabled = false;
    private boolean isMicMuted = false;
    private boolean isDialerpadVisible = false;

    private ImageView btn_call_hangup;
    private ImageView btn_speaker;
    private ImageView btn_keyboard;
    private ImageView btn_mic;
    private ImageView btn_leave;
    private ImageView btn_help;
    private Button btn_video_call;

    private CircleIcon iv_user_icon;
    private TextView tv_user_name;
    private TextView tv_call_num;
    private Chronometer timer;
    private RelativeLayout dialerpad_middle_layout;

    private Contacts mRemoteParty;
    private CallLog mLatestCallLog;
    private LinphoneCoreListenerBase mListener;
    private PhoneUtils.Callbacks mCallbacks;
    /**
     * Ids of the twelve keypad buttons, filled by initInCallDialerpad, so onClick can tell a digit
     * press from the other controls.
     */
    private HashSet<Integer> mDialerItemIdSet = new HashSet<>();

    //呼叫对方后，未接通，进入此页面并且输入信息后，改变UI状态
    private boolean mDialerpadHasPressed = false;
    private boolean movingBallVisible = true;
    /**
     * Set on the first CallEnd or CallReleased event, so the end-call fragment is swapped in only
     * once even when both states arrive.
     */
    private boolean mEndCallShown = false;
    /**
     * Static host reference, set by newInstance or setActivity and cleared in onDestroy. The leave
     * button calls onBackPressed on it only while it is set.
     */
    public static Activity activity;

    public void setActivity(Activity context) {
        activity = context;
    }

    public static FragmentInCallAudio newInstance(Activity context) {
        activity = context;
        return new FragmentInCallAudio();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement PhoneUtils.Callbacks; any other activity fails here with a
        // ClassCastException.
        mCallbacks = (PhoneUtils.Callbacks) activity;
        mRemoteParty = mCallbacks.getRemoteParty();
        mLatestCallLog = mCallbacks.getLatestCallLog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            movingBallVisible = bundle.getBoolean(MOVING_BALL_VISIBLE);
        }
        // With saved state, the flags are restored here and pushed to the engine once the view
        // exists. The listener is registered in both cases.
        if (savedInstanceState != null) {
            isSpeakerEnabled = savedInstanceState.getBoolean("Speaker");
            isMicMuted = savedInstanceState.getBoolean("Mic");
            isDialerpadVisible = savedInstanceState.getBoolean("Dialerpad");
        }
            LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.addListener(mListener =
                        new LinphoneCoreListenerBase() {
                            @Override
                            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                                // Media flowing means the call is answered. The calling animation
                                // stops, the timer starts from the call's duration, and the audio
                                // controls are enabled with the stored flags.
                                if (state == LinphoneCall.State.StreamsRunning) {
                                    iv_user_icon.setMovingBallVisiable(false);
                                    registerCallDurationTimer(call);
                                    enableAndRefreshInCallActions();
                                    showVideoButton();
                                }
                                if (!mEndCallShown && (state == LinphoneCall.State.CallReleased || state == LinphoneCall.State.CallEnd)) {
                                    mEndCallShown = true;
                                    Log.e(TAG, "state == State.CallReleased || state == State.CallEnd");
                                    mCallbacks.changeFragment(FragmentEndCall.newInstance(), null);
                                }
                                if (state == LinphoneCall.State.Error) {
                                    // An error closes the whole host activity instead of showing
                                    // the end-call screen.
                                    getActivity().finish();
                                }

                            }
                        });
            }
            // Only on first creation, and only when MyApp reports no phone call, the floating
            // phone window is asked to hide; onDestroy sends the matching show broadcast.
            if (savedInstanceState == null && MyApp.isPhoneCallIdle) {
                Intent intent = new Intent(PhoneFloatWindowView.HIDEPHONEFLOATSERVICE);
                getActivity().sendBroadcast(intent);
            }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Coming back to a streaming call restarts the chronometer, because its base is recomputed
        // from the call's elapsed duration rather than kept.
        if (mCallbacks.getCall() != null && mCallbacks.getCall().getState() == LinphoneCall.State.StreamsRunning) {
            registerCallDurationTimer(mCallbacks.getCall());
            showVideoButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_in_call, container, false);

        btn_leave = (ImageView) v.findViewById(R.id.btn_leave);
        timer = (Chronometer) v.findViewById(R.id.chronometer_call_time);
        btn_keyboard = (ImageView) v.findViewById(R.id.btn_keyboard);
        btn_help = (ImageView) v.findViewById(R.id.btn_help);
        iv_user_icon = (CircleIcon) v.findViewById(R.id.iv_user_icon);
        iv_user_icon.setMovingBallVisiable(movingBallVisible);
        tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        tv_call_num = (TextView) v.findViewById(R.id.tv_call_num);

        btn_call_hangup = (ImageView) v.findViewById(R.id.btn_call_hangup);
        btn_speaker = (ImageView) v.findViewById(R.id.btn_speaker);
        btn_mic = (ImageView) v.findViewById(R.id.btn_mic);
        btn_video_call = (Button) v.findViewById(R.id.btn_video_call);
        dialerpad_middle_layout = (RelativeLayout) v.findViewById(R.id.incall_phone_dialer_layout);

        // The keypad buttons are wired before refreshInCallActions and before any click can
        // arrive, since their ids populate mDialerItemIdSet.
        initInCallDialerpad();
        if (savedInstanceState != null) {
            refreshInCallActions();
        }

        if (mRemoteParty != null && mRemoteParty.getName() != null) {
            // An icon fetch starts only when the path is non-null. An empty path is replaced by
            // one built from the uid, and the bitmap arrives later on mHandler.
            if (mRemoteParty.getIconPath() != null) {
                String iconUrl = mRemoteParty.getIconPath();
                if (TextUtils.isEmpty(iconUrl)) {
                    iconUrl = LDAPControler.createUserIconPath(mRemoteParty.getUid());
                }
                LDAPControler.getInstance().asyncGetUserIcon(mRemoteParty.getUid(), iconUrl, mHandler);
            }
            tv_user_name.setText(mRemoteParty.getName());
        } else {
            tv_user_name.setText(mCallbacks.getRemotePartyNum());
        }
        tv_call_num.setText(mCallbacks.getRemotePartyNum());
        // A call that is already established when the view is built, for example after rotation,
        // gets enabled controls at once instead of waiting for the next StreamsRunning event.
        if (mCallbacks.getCall() != null && LinphoneUtils.isCallEstablished(mCallbacks.getCall())) {
            enableAndRefreshInCallActions();
        }
        btn_leave.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        btn_keyboard.setOnClickListener(this);
        btn_call_hangup.setOnClickListener(this);
        btn_speaker.setOnClickListener(this);
        btn_mic.setOnClickListener(this);
        btn_video_call.setOnClickListener(this);

        showHelpButton();
        hideVideoButton();
        return v;
    }

    /**
     * Receives the icon loaded by LDAPControler. Only messages whose what is 1 are handled, and a
     * null bitmap leaves the current image in place.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bitmap bitmap = msg.getData().getParcelable("com.galrazo.chat.ldap.LDAPControler.bitmap");
                    if (bitmap != null) {
                        iv_user_icon.setInnerImgBitmap(
                                FileUtils.getRoundedCornerBitmap(bitmap, 2.0F));
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        if (MyApp.isPhoneCallIdle) {
            Intent intent = new Intent(PhoneFloatWindowView.SHOWPHONEFLOATSERVICE);
            getActivity().sendBroadcast(intent);
        }
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Speaker and mute are read back from the core rather than from the fields, so the
        // restored flags match the engine's actual routing.
        outState.putBoolean("Speaker", LinphoneManager.getLc().isSpeakerEnabled());
        outState.putBoolean("Mic", LinphoneManager.getLc().isMicMuted());
        outState.putBoolean("Dialerpad", isDialerpadVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no host references after it detaches.
        mCallbacks = null;
        mRemoteParty = null;
        mLatestCallLog = null;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Keypad digits are handled first. The button's tag carries the character, which onClick
        // unboxes, shows on screen and sends as DTMF.
        if (mDialerItemIdSet.contains(id)) {
            char dialerChar = (char) v.getTag();
            // The first press moves the displayed name into the number line and starts a fresh
            // digit string. For example, with "Alice" shown, pressing 5 gives the number line
            // "Alice" and the name line "5", and a later 3 makes it "53".
            if (!mDialerpadHasPressed) {
                tv_call_num.setText(tv_user_name.getText());
                tv_user_name.setText(String.valueOf(dialerChar));
                mDialerpadHasPressed = true;
            } else {
                appendText(dialerChar);
            }
            PhoneUtils.sendAndPlayDTMF(dialerChar);
            return;
        }
        switch (id) {
            case R.id.btn_leave:
                if(activity != null){
                    activity.onBackPressed();
                }
                break;
            case R.id.btn_help:
                showHelp();
                break;
            case R.id.btn_keyboard:
                toggleDialerPad();
                break;
            case R.id.btn_call_hangup:
                // The listener is removed before hanging up, so the CallEnd and CallReleased
                // events that follow do not trigger a second switch to the end-call fragment. This
                // branch makes that switch itself.
                LinphoneManager.getLc().removeListener(mListener);
                PhoneUtils.hangUp(mCallbacks.getCall());
                // Broadcasts the latest call log entry so the contact detail screen can update its
                // copy.
                Intent intent = new Intent(FragmentContactDetail.ACTION_UPDATE_LATEST_CALLLOG);
                intent.putExtra(FragmentContactDetail.EXTRA_LATEST_CALLLOG, mLatestCallLog);
                getActivity().sendBroadcast(intent);

                mCallbacks.changeFragment(FragmentEndCall.newInstance(), null);
                break;
            case R.id.btn_mic:
                toggleMicro();
                break;
            case R.id.btn_speaker:
                toggleSpeaker();
                break;
            case R.id.btn_video_call:
                if (mCallbacks.getCall() != null) {
                    // Video is offered only when the remote side has not enabled low bandwidth;
                    // otherwise the tap does nothing.
                    if (!mCallbacks.getCall().getRemoteParams().isLowBandwidthEnabled()) {
                        // All ready for video
                        VideoFuncs.addVideo(mCallbacks.getCall());
                        mCallbacks.changeFragment(FragmentInCallVideo.newInstance(), null);
                    }
                }
                break;
        }
    }

    private void showHelp() {
        if(getActivity() != null) {
            Intent intent = new Intent(getActivity(), ScreenWebBrowser.class);
            intent.putExtra("url", MyApp.helpUrl);
            startActivity(intent);
        }
    }

    private void showHelpButton() {
        if (btn_help != null) btn_help.setVisibility(View.GONE);
    }

    private void showVideoButton() {
    }

    private void hideVideoButton() {
        if (btn_video_call != null) btn_video_call.setVisibility(View.GONE);
    }

    /**
     * Appends one typed digit to the string in the name line, so "53" plus '8' becomes "538".
     */
    private void appendText(char textToAppend) {
        StringBuffer sb = new StringBuffer(tv_user_name.getText().toString());
        tv_user_name.setText(sb.append(textToAppend).toString());
    }


    /**
     * Flips the keypad flag, then shows or collapses the pad and swaps the keyboard icon to match.
     */
    private void toggleDialerPad() {
        isDialerpadVisible = !isDialerpadVisible;
        if (isDialerpadVisible) {
            dialerpad_middle_layout.setVisibility(View.VISIBLE);
            btn_keyboard.setImageResource(R.drawable.btn_keyboard_unfold);
        } else {
            dialerpad_middle_layout.setVisibility(View.GONE);
            btn_keyboard.setImageResource(R.drawable.btn_keyboard_fold);
        }
    }


    /**
     * Flips the speaker flag, updates its icon and routes audio to the speaker or the receiver
     * through LinphoneManager.
     */
    private void toggleSpeaker() {
        isSpeakerEnabled = !isSpeakerEnabled;
        if (isSpeakerEnabled) {
            btn_speaker.setImageResource(R.drawable.btn_speaker_on);
            LinphoneManager.getInstance().routeAudioToSpeaker();
        } else {
            btn_speaker.setImageResource(R.drawable.btn_speaker_off);
            LinphoneManager.getInstance().routeAudioToReceiver();
        }
    }

    /**
     * Flips the mute flag, updates the mic icon and mutes or unmutes the microphone in the core.
     */
    private void toggleMicro() {
        isMicMuted = !isMicMuted;
        if (isMicMuted) {
            btn_mic.setImageResource(R.drawable.btn_mic_on);
            LinphoneManager.getLc().muteMic(true);
        } else {
            btn_mic.setImageResource(R.drawable.btn_mic_off);
            LinphoneManager.getLc().muteMic(false);
        }
    }

    /**
     * Binds each of the twelve keys to its character and letter caption, with this fragment as
     * click listener, and records each id for onClick.
     */
    private void initInCallDialerpad() {

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_0, '0', "+", this);
        mDialerItemIdSet.add(R.id.dialer_button_0);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_1, '1', "", this);
        mDialerItemIdSet.add(R.id.dialer_button_1);


        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_2, '2', "ABC", this);
        mDialerItemIdSet.add(R.id.dialer_button_2);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_3, '3', "DEF", this);
        mDialerItemIdSet.add(R.id.dialer_button_3);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_4, '4', "GHI", this);
        mDialerItemIdSet.add(R.id.dialer_button_4);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_5, '5', "JKL", this);
        mDialerItemIdSet.add(R.id.dialer_button_5);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_6, '6', "MNO", this);
        mDialerItemIdSet.add(R.id.dialer_button_6);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_7, '7', "PQRS", this);
        mDialerItemIdSet.add(R.id.dialer_button_7);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_8, '8', "TUV", this);
        mDialerItemIdSet.add(R.id.dialer_button_8);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_9, '9', "WXYZ", this);
        mDialerItemIdSet.add(R.id.dialer_button_9);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_star, '*', "", this);
        mDialerItemIdSet.add(R.id.dialer_button_star);

        DialerUtils.setIncallDialerButton(dialerpad_middle_layout,
                R.id.dialer_button_sharp, '#', "", this);
        mDialerItemIdSet.add(R.id.dialer_button_sharp);
    }


    /**
     * Sets the chronometer base so it shows the time already elapsed. A duration of 65 seconds
     * gives a base 65000 ms before now, so the chronometer reads 01:05 and keeps counting.
     */
    private void registerCallDurationTimer(LinphoneCall call) {
        int callDuration = call.getDuration();

        // A call with zero duration that is not yet streaming has not been answered, so the timer
        // stays hidden.
        if (callDuration == 0 && call.getState() != LinphoneCall.State.StreamsRunning)
            return;

        if (timer != null) {
            timer.setVisibility(View.VISIBLE);
            timer.setBase(SystemClock.elapsedRealtime() - 1000 * callDuration);
            timer.start();
        } else {
            // The chronometer view is required once a call is timed; a missing view aborts with
            // this exception.
            throw new IllegalArgumentException("no callee_duration view found");
        }
    }

    /**
     * Called when the call becomes established. The three audio controls are enabled and then
     * brought in line with the stored flags.
     */
    private void enableAndRefreshInCallActions() {
        btn_keyboard.setEnabled(true);
        btn_speaker.setEnabled(true);
        btn_mic.setEnabled(true);
        refreshInCallActions();
    }

    /**
     * Applies the current flags to the keypad, speaker and mic icons and also re-sends routing and
     * mute to the engine, so it both redraws the buttons and resynchronises the audio state.
     */
    private void refreshInCallActions() {
        if (isDialerpadVisible) {
            btn_keyboard.setImageResource(R.drawable.btn_keyboard_unfold);
        } else {
            btn_keyboard.setImageResource(R.drawable.btn_keyboard_fold);
        }
        if (isSpeakerEnabled) {
            btn_speaker.setImageResource(R.drawable.btn_speaker_on);
            LinphoneManager.getInstance().routeAudioToSpeaker();
        } else {
            btn_speaker.setImageResource(R.drawable.btn_speaker_off);
            LinphoneManager.getInstance().routeAudioToReceiver();
        }
        if (isMicMuted) {
            btn_mic.setImageResource(R.drawable.btn_mic_on);
            LinphoneManager.getLc().muteMic(true);
        } else {
            btn_mic.setImageResource(R.drawable.btn_mic_off);
            LinphoneManager.getLc().muteMic(false);
        }
    }


}
