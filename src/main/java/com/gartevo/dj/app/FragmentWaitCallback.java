/*
 * Shows the other party of a pending callback (a name with an icon, or else the raw number) and
 * lets the user cancel it. The factory stores the call model, and onCreateView inflates the layout
 * and calls init to fill it. init asks LDAPControler for the icon asynchronously; the result comes
 * back through mHandler. It also registers a listener on the PhoneDialAMI singleton, which
 * onDetach removes. The cancel button forwards to PhoneDialAMI.cancelCallback.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.model.CallbackModel;
import com.gartevo.dj.utils.phone.PhoneDialAMI;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.FileUtils;

public class FragmentWaitCallback extends Fragment implements View.OnClickListener {
    private static final String TAG = FragmentWaitCallback.class.getCanonicalName();

    public static final String MOVING_BALL_VISIBLE = TAG + "MOVING_BALL_VISIBLE";

    private ImageView iv_user_icon;
    private TextView tv_user_name;
    private Button btn_call_cancel;

    private CallbackModel currentCall;
    private Contacts mRemoteParty; // 对方信息
    private String mRemotePartyNum; // 对方号码

    private PhoneDialAMI.CallbackListener callbackListener;

    public static FragmentWaitCallback newInstance(CallbackModel currentCall) {
        return new FragmentWaitCallback(currentCall);
    }

    public FragmentWaitCallback() {
        // When built through this constructor, currentCall and both remote-party fields stay null,
        // so init takes the branch that shows mRemotePartyNum.
        this(null);
    }

    private FragmentWaitCallback(CallbackModel currentCall) {
        this.currentCall = currentCall;
        if (currentCall != null) {
            this.mRemoteParty = currentCall.getmRemoteContacts();
            this.mRemotePartyNum = currentCall.getmRemotePartyNum();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wait_callback, container, false);
        init(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the listener here means the PhoneDialAMI singleton no longer holds a callback
        // that reaches into this fragment's views.
        mRemoteParty = null;
        if(callbackListener!=null)
        PhoneDialAMI.getInstance().removeListener(callbackListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_call_cancel:
            cancel();
            break;

        default:
            break;
        }
    }

    /**
     * 初始化起始控件
     */
    private void init(View v) {
        iv_user_icon = (ImageView) v.findViewById(R.id.iv_user_icon);
        tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        btn_call_cancel = (Button) v.findViewById(R.id.btn_call_cancel);

        // A contact with a name shows that name; otherwise the bare number is shown and no icon is
        // requested.
        if (mRemoteParty != null && mRemoteParty.getName() != null) {
            if (mRemoteParty.getIconPath() != null) {
                String iconUrl = mRemoteParty.getIconPath();
                // A non-null but empty icon path falls back to a path built from the contact's
                // uid, so an icon is still requested.
                if (TextUtils.isEmpty(iconUrl)) {
                    iconUrl = LDAPControler.createUserIconPath(mRemoteParty.getUid());
                }
                LDAPControler.getInstance().asyncGetUserIcon(mRemoteParty.getUid(), iconUrl,
                        mHandler);
            }
            tv_user_name.setText(mRemoteParty.getName());
        } else {
            tv_user_name.setText(mRemotePartyNum);
        }
        btn_call_cancel.setOnClickListener(this);

        // Any earlier listener is removed before a new one is added, so a recreated view does not
        // leave two listeners registered on the singleton.
        if(callbackListener!=null)
        PhoneDialAMI.getInstance().removeListener(callbackListener);
        PhoneDialAMI.getInstance().addListener(callbackListener=new PhoneDialAMI.CallbackListener() {
            @Override
            public void callState(int callstate, String msg) {
                switch(callstate){
                // Only state 2 is handled: it swaps the cancel button's background to the disabled
                // drawable. Every other state is ignored.
                case 2:
                    if(btn_call_cancel!=null){
                        btn_call_cancel.setBackgroundResource(R.drawable.cancel_callback_disabled);
                    }
                    break;
                }
            }
        });
    }

    /****************************** 取消回呼 ************************************/
    private void cancel() {
        PhoneDialAMI.getInstance().cancelCallback();
    }

    /**
     * The icon request posts its result here. Only what == 1 is handled, and the bitmap is read
     * from the bundle under the LDAPControler key. The null check on iv_user_icon skips the update
     * if no view has been bound yet.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                Bitmap icon1 = (Bitmap) msg.getData().getParcelable(
                        "com.galrazo.chat.ldap.LDAPControler.bitmap");
                if (icon1 != null) {
                    if (iv_user_icon == null)
                        return;
                    iv_user_icon.setImageBitmap(FileUtils.getRoundedCornerBitmap(icon1, 2.0F));
                }
            }
        };
    };
}
