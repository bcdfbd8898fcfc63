/*
 * Presents an activation code form as a view layered over the activity's decor view and reports
 * the outcome through InvitationCodeListener. Builder collects the texts; build() inflates the
 * layout and wires the views, and show() calls onShow and attaches the view. Submitting trims the
 * input and passes it to onSubmit with a VerifyCallback: onResult keeps the window open and
 * records a code and message, while onVerified records code 0 and schedules closing. Closing
 * always goes through scheduleDismiss, which posts dismiss to the main looper; the dismissed flag
 * lets only the first post remove the view and call onDismiss with the stored result.
 */
package com.cyvenor.fusion.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.helix.widget.CallbackDrawable;
import com.cyvenor.fusion.common.DynamicResources;
import com.cyvenor.fusion.utils.ResourceHelper;
import com.cyvenor.fusion.utils.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激活码激活窗口
 *
 * Shows the activation code form as a view added to the activity's decor view, not as a system
 * dialog. It is dismissed once, through scheduleDismiss, from the close button or from
 * VerifyCallback.onVerified.
 */
public class InvitationCodeWindow {
    
    private static final String TAG = InvitationCodeWindow.class.getSimpleName();
    
    /**
     * Bound to the main looper, so scheduleDismiss can be called from a verify callback on any
     * thread and dismiss still runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 结果回调标记；
     */
    private AtomicBoolean dismissed = new AtomicBoolean(false);

    private ViewGroup rootView;
    private View contentView;
    /**
     * 仅用于竖屏 占位上半部分；
     */
    private View topPlaceholder;
    /**
     * 仅用于竖屏 占位下半部分；
     */
    private View bottomPlaceholder;
    /**
     * 橙色边框+背景色的外框布局；
     */
    private RelativeLayout frameLayout;
    /**
     * 除橙色边框外的封装布局；
     */
    private LinearLayout contentLayout;
    /**
     * 关闭按钮左边的标题布局；
     */
    private TextView titleView;
    /**
     * 关闭 [叉] 按钮；
     */
    private ImageView closeButton;
    /**
     * “激活码”标签布局；
     */
    private TextView codeLabelView;
    /**
     * 是个输入框哦~
     */
    private EditText codeEditText;
    /**
     * 处理EditText被输入文字后出现的黑色小叉按钮。
     */
    private ImageView clearButton;
    /**
     * <EditText控件的下划线View;
     */
    private View underlineView;
    /**
     * “确定”按钮；
     */
    private Button commitButton;
    /**
     * 标识是否用户主动点击关闭按钮。
     */
    private boolean closedByUser = false;

    private Activity activity;
    private String codeName;

    /**
     * Starts at -1 with an empty message, so closing before any verify callback reports -1 and ""
     * unless the close button replaced the message.
     */
    private int resultCode = -1;
    private String resultMessage = "";
    private InvitationCodeListener listener;

    private InvitationCodeWindow() {
    }

    private InvitationCodeWindow(Builder builder) {
        if (builder == null) {
            throw new NullPointerException("builder is null.");
        }
        this.activity = builder.activity;
        // Used only to build the toast shown when the submitted code is empty.
        this.codeName = builder.label;

        initView(builder);
    }

    private void initView(Builder builder) {
        // 获取当前activity的根视图
        rootView = (ViewGroup) activity.getWindow().getDecorView();
        // 找到激活窗的顶级布局
        contentView = LayoutInflater.from(activity).inflate(ResourceHelper.getIdentifier(activity, "R.layout.mango_fusion_widget_activate"), null);
        topPlaceholder = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.v_place_top"));
        bottomPlaceholder = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.v_place_bottom"));
        // 初始化View 自定义控件
        frameLayout = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.rl_frame"));
        contentLayout = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.ll_content"));
        titleView = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.tv_title"));
        closeButton = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.iv_close"));
        codeLabelView = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.tv_code"));
        codeEditText = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.et_code"));
        clearButton = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.iv_clear"));
        underlineView = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.v_underline"));
        commitButton = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.btn_commit"));

        // The placeholders are hidden with INVISIBLE rather than GONE, so they still take up their
        // space. Width comes from orientation: in portrait it is 95% of the screen, e.g. 1080 px
        // becomes 1026 px; in landscape it is a fixed 320 dp converted to pixels.
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        if (layoutParams != null) {
            topPlaceholder.setVisibility(View.INVISIBLE);//竖屏显示上半
            bottomPlaceholder.setVisibility(View.INVISIBLE);//竖屏显示下半
            Resources resources = activity.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            int styleWidth;
            if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                //竖屏
                styleWidth = (int) (dm.widthPixels * 0.95);
            } else {
                styleWidth = DynamicResources.dip2px(activity, 320f);
            }
            layoutParams.width = styleWidth;
        }
        /**
         * 标题
         */
        if (!TextUtils.isEmpty(builder.title)) {
            titleView.setText(builder.title);
        }
        /**
         * “激活码”标签布局
         */
        if (!TextUtils.isEmpty(builder.hint)) {
            codeLabelView.setText(builder.hint);
        }

        // Starts empty with the clear button hidden; the watcher then shows the button whenever
        // there is at least one character, e.g. typing "A" shows it and deleting that character
        // hides it.
        codeEditText.setText("");
        clearButton.setVisibility(View.GONE);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //输入框获取和失去焦点时 视觉手段---------默认状态
        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    underlineView.setBackgroundColor(Color.parseColor("#fd8d0a"));
                } else {
                    underlineView.setBackgroundColor(Color.parseColor("#c7c7c7"));
                }
            }
        });

        // Clearing the text fires onTextChanged with length 0, which hides the clear button again.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEditText.setText("");
            }
        });

        if (!TextUtils.isEmpty(builder.buttonText)) {
            this.commitButton.setText(builder.buttonText);
        }

        // StateListDrawable uses the first state that matches. The empty state array matches every
        // state, so the pressed entry must be added first or it would never be drawn.
        StateListDrawable drawable = new StateListDrawable();
        final int radius = DynamicResources.dip2px(activity, 2f);
        drawable.addState(new int[]{ android.R.attr.state_pressed },
                new CallbackDrawable(new CallbackDrawable.DrawCallback() {
                    @Override
                    public void onDraw(Canvas canvas, RectF rect, Paint paint) {
                        CallbackDrawable.drawCloseIcon(canvas, rect, paint, radius, "#cccccc");
                    }
                }));
        drawable.addState(new int[0], new CallbackDrawable(new CallbackDrawable.DrawCallback() {
            @Override
            public void onDraw(Canvas canvas, RectF rect, Paint paint) {
                CallbackDrawable.drawCloseIcon(canvas, rect, paint, radius, "#333333");
            }
        }));
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setImageDrawable(drawable);

        // closedByUser is set before the delayed dismiss runs, so getResultMessage reports the
        // closed-by-user text.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closedByUser = true;
                scheduleDismiss();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * 用户提交激活码
     */
    private void submit() {
        // The input is trimmed, so whitespace-only input counts as empty; e.g. "   " trims to ""
        // and the toast is shown instead of calling onSubmit.
        String inputText = "";
        Editable editText = codeEditText.getText();
        if (editText != null) {
            inputText = editText.toString();
            if (!TextUtils.isEmpty(inputText)) {
                inputText = inputText.trim();
            }
        }

        if (TextUtils.isEmpty(inputText)) {
            // The %1$s placeholder is used twice, and both take codeName; with the default empty
            // label both spots are blank.
            ToastUtils.show(String.format("%1$s不能为空，请输入%1$s。", codeName));
        } else if (listener != null) {
            // Disabled while a verification is pending, to block duplicate submits. Only onResult
            // re-enables it. onVerified leaves it disabled because the window is closing anyway.
            commitButton.setEnabled(false);

            listener.onSubmit(inputText, new VerifyCallback() {
                @Override
                public void onResult(int requestId, int resultCode, String message) {
                    // A later onResult overwrites the code and message from an earlier one; the
                    // window stays open for another attempt.
                    InvitationCodeWindow.this.resultCode = resultCode;
                    resultMessage = message;

                    commitButton.setEnabled(true);
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.show(message);
                    }
                }

                @Override
                public void onVerified(int requestId, String message, String data) {
                    // A passed verification closes the window with result code 0, replacing an
                    // earlier onResult code.
                    resultCode = 0;
                    resultMessage = message;
                    scheduleDismiss();
                }
            });
        }
    }

    /**
     * 激活完成或窗口被关闭，调用关闭
     * Dialog;回调[激活结果]及[关闭激活窗口]
     */
    private void dismiss() {
        // 如果已被回调，就不再回调；
        // 如果没有被回调，就把标记设为true，继续执行回调代码；
        if (dismissed.compareAndSet(false, true)) {
            // Only the first dismiss reaches this point. Later posts, such as a close click after
            // onVerified, do nothing, so the view is removed and onDismiss fires exactly once.
            try {
                // A failed removal is only printed, and onDismiss still fires after it.
                rootView.removeView(contentView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (listener != null) {
                // The listener is cleared after its single onDismiss, so a submit attempted
                // afterwards does not reach onSubmit.
                listener.onDismiss(resultCode, getResultMessage());
                listener = null;
            }
        }
    }

    /**
     * 获取激活码结果信息
     *
     * @return 返回{@link #resultMessage}。
     */
    private String getResultMessage() {
        // Once the close button has been clicked, the reported message becomes this fixed text
        // whatever a verify callback stored; resultCode is left unchanged.
        if (closedByUser) {
            resultMessage = "proactively closed the invitation code window";
        }
        return resultMessage;
    }

    /************************************** 外部方法 *******************************************/

    /**
     * 激活窗显示；
     */
    public void show() {
        // onShow fires before the view is attached, so if addView throws, the listener has already
        // been told the window is showing.
        try {
            contentView.setFocusable(true);
            contentView.setClickable(true);
            contentView.setFocusableInTouchMode(true);
            contentView.requestFocus();
            contentView.requestFocusFromTouch();

            if (listener != null) {
                listener.onShow();
            }

            rootView.addView(contentView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must be called before show() for onShow to be delivered, and before a submit for onSubmit to
     * be reached.
     */
    public void setListener(InvitationCodeListener listener) {
        this.listener = listener;
    }

    /**
     * 延时关闭；
     */
    public void scheduleDismiss() {
        // Each call posts its own delayed run, e.g. a close click and onVerified both posting;
        // only the first run to reach dismiss acts, because of the dismissed flag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 100L);
    }

    /********************************* 静态类  **************************************/
    /**
     * 构造器；
     */
    public static class Builder {

        /**
         * Passed to the window unchecked; initView uses it immediately, so a null activity fails
         * at build().
         */
        private final Activity activity;
        private String label;

        /**
         * 标题；
         */
        private String title;
        /**
         * 用于显示激活码的标签；
         */
        private String hint;
        /**
         * “确定”按钮的文字；
         */
        private String buttonText;

        /**
         * Fields default to empty strings, so null only appears when a setter is passed null. An
         * empty title, hint or button text keeps the layout's own text.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            this.label = "";
            this.title = "";
            this.hint = "";
            this.buttonText = "";
        }

        /**
         * 设置激活码名称；
         *
         * @param label 激活码名称，用于输入为空时的提示。
         */
        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * Inflating and wiring the views happens here; the window becomes visible only when show()
         * is called.
         */
        public InvitationCodeWindow build() {
            return new InvitationCodeWindow(this);
        }

        /**
         * 设置对话框标题；
         *
         * @param title 对话框标题；
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置激活码标签；
         *
         * @param hint 激活码标签；
         */
        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        /**
         * 设置“确定”按钮的文字；
         *
         * @param buttonText “确定”按钮的文字；
         */
        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }
    }

    /**
     * 激活码激活回调
     */
    public interface InvitationCodeListener {

        /**
         * 激活窗显示时回调；
         */
        void onShow();

        /**
         * 激活窗关闭时回调。
         *
         * @param resultCode    激活结果返回值；
         * @param resultMessage 对应resultCode的详细描述消息。
         */
        void onDismiss(int resultCode, String resultMessage);

        /**
         * 激活码提交时回调。
         *
         * @param invitationCode   激活码；
         * @param verifyCallback   激活码验证回调。
         */
        void onSubmit(String invitationCode, VerifyCallback verifyCallback);
    }

    /**
     * 激活码校验回调；
     */
    public interface VerifyCallback {

        /**
         * 校验结果回调，激活窗保持显示。
         *
         * @param requestId    请求ID；
         * @param resultCode   执行结果返回值；
         * @param resultMessage 对应resultCode的详细描述消息，非空时会提示给用户。
         */
        void onResult(int requestId, int resultCode, String resultMessage);

        /**
         * 回调后以结果码0关闭激活窗。
         *
         * @param requestId    请求ID；
         * @param message      描述消息；
         * @param data         详细描述消息。
         */
        void onVerified(int requestId, String message, String data);
    }
}
