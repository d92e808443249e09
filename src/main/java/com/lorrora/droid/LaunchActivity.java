/*
 * Consent screen that asks the user to accept the service agreement and privacy policy before the
 * browser opens. onCreate calls confirm3. If the "agree" preferences already hold "true", confirm3
 * goes straight to the browser. Otherwise it shows a dialog whose message has tappable links to
 * the two asset pages; accepting stores the flag through agree(), and refusing kills the process.
 * confirm and confirmHw are other forms of the same check: one offers a list of document links,
 * and the other needs a ticked box. Every route into BrowserActivity passes through launchBrowser,
 * which starts X5 initialisation, opens the browser and finishes this activity.
 */
package com.lorrora.droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;
import com.lorrora.droid.wxa.R;

import java.lang.reflect.Field;

/**
 * 引导页,用户授权
 *
 */
public class LaunchActivity extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        //执行确认
        confirm3();
    }

    /**
     * Handles list dialogs that use this activity as their listener. Row 0 opens the privacy page
     * and row 1 the service page, matching the item order in confirm; any other position does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        if (position == 0) {launchPreview("webpage/yinsi.html");}
        if (position == 1) {launchPreview("webpage/fuwu.html");}
    }

    /**
     * 勾选阅读协议后才可同意的确认弹框
     */
    private void confirmHw() {
        // Consent is kept as the string "true" under key "agree". A missing or different value
        // falls back to "false", and the dialog is shown.
        SharedPreferences agree = getSharedPreferences("agree", Context.MODE_PRIVATE);
        if (agree != null && "true".equals(agree.getString("agree", "false"))) {
            //进入正常浏览器模式
            launchBrowser();
        } else {
            // The xieyi2 layout supplies the two tappable document titles and the checkbox that
            // the positive button checks.
            View view = getLayoutInflater().inflate(R.layout.xieyi2, null);
            //点击协议文字打开对应页面
            TextView xieyi_fuwu = view.findViewById(R.id.xieyi_fuwu);
            TextView xieyi_yinsi = view.findViewById(R.id.xieyi_yinsi);
            xieyi_fuwu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPreview("webpage/fuwu.html");
                }
            });
            xieyi_yinsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPreview("webpage/yinsi.html");
                }
            });
            final CheckBox yuedu = view.findViewById(R.id.checkBox);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("服务协议与隐私政策")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("依据最新的法律规定，请您务必审慎阅读并充分理解协议条款内容，我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。")
                    .setView(view)
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (yuedu.isChecked()) {
                                //判断是否选中了阅读的 checkbox 是的话是同意 否则不同意
                                try {
                                    // mShowing is looked up on the dialog's superclass by
                                    // reflection. Setting it back to true lets the dismissal that
                                    // follows this click go through while agree() opens the
                                    // browser, even after an earlier unticked press has cleared
                                    // it. If the lookup fails, the exception is only printed.
                                    Field field = dialogInterface.getClass()
                                            .getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialogInterface, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                agree();
                            } else {
                                // 未勾选时让弹框保持显示
                                try {
                                    // Clearing the flag makes an unticked press leave the dialog
                                    // on screen. The flag stays false until a ticked press sets it
                                    // back.
                                    Field field = dialogInterface.getClass()
                                            .getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialogInterface, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Refusing ends the whole process at once, without calling finish().
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).create();
            // Only outside touches are blocked. The back key can still cancel the dialog, which
            // closes it without storing consent.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        }
    }

    /**
     * 判断是否同意并使用浏览器
     */
    private void confirm() {
        SharedPreferences agree = getSharedPreferences("agree", Context.MODE_PRIVATE);
        if (agree != null && "true".equals(agree.getString("agree", "false"))) {
            //进入正常浏览器模式
            launchBrowser();
        } else {
            // Taps on the rows go to this activity's onItemClick; row order here decides which
            // page opens.
            ListView listView = new ListView(this);
            listView.setOnItemClickListener(this);
            String[] item = new String[]{"阅读《用户隐私政策》", "阅读《服务协议》"};
            //加载item布局
            listView.setAdapter(new ArrayAdapter(this, R.layout.xieyi, item));

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("服务协议与隐私政策")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("依据最新的法律规定，您点击“同意”，即表示您已阅读并同意《用户隐私政策》和《服务协议》，请您务必审慎阅读并充分理解协议条款内容，我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。")
                    .setView(listView)
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            agree();
                        }
                    })
                    .setNegativeButton("仅浏览", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Browse-only opens the browser without storing the flag, so this
                            // dialog appears again on the next launch.
                            launchBrowser();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * 判断是否同意并使用浏览器
     */
    private void confirm3() {
        SharedPreferences agree = getSharedPreferences("agree", Context.MODE_PRIVATE);
        if (agree != null && "true".equals(agree.getString("agree", "false"))) {
            //进入正常浏览器模式
            launchBrowser();
        } else {
            ListView listView = new ListView(this);
            listView.setOnItemClickListener(this);
            String[] item = new String[]{"阅读《用户隐私政策》", "阅读《服务协议》"};
            //加载item布局
            listView.setAdapter(new ArrayAdapter(this, R.layout.xieyi, item));
            //设置弹框标题属性样式
            TextView titleView = new TextView(this);
            titleView.setText("服务协议与隐私政策");
            // A custom title view is used so its size, colour, centring and padding can be set
            // directly.
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            //设置字体大小
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            //设置字体颜色
            titleView.setTextColor(getResources().getColor(R.color.colorBlackTitle));
            //设置内边距
            titleView.setPadding(0, 50, 0, 20);
            //设置弹出框内容对象属性
            TextView messageView = new TextView(this);
            messageView.setText("　　依据最新的法律规定，您点击“同意”，即表示您已阅读并同意《用户隐私政策》和《服务协议》，请您务必审慎阅读并充分理解协议条款内容，我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。");
            //设置内边距
            messageView.setPadding(46,12,46,12);
            //设置字体大小
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            //设置字体颜色
            messageView.setTextColor(getResources().getColor(R.color.colorBlackText));

            // The same text is rebuilt as a spannable so that parts of it can carry click spans.
            // The span offsets below are char indices into this exact string.
            SpannableStringBuilder style = new SpannableStringBuilder();
            String text = "　　依据最新的法律规定，您点击“同意”，即表示您已阅读并同意《用户隐私政策》和《服务协议》，请您务必审慎阅读并充分理解协议条款内容，我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。";
            style.append(text);

            ClickableSpan yinsiSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    launchPreview("webpage/yinsi.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn in the title colour with an underline, overriding the
                    // default link colour that super has just applied.
                    ds.setColor(getResources().getColor(R.color.colorBlackTitle));
                    ds.setUnderlineText(true);
                }
            };
            ClickableSpan fuwuSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    launchPreview("webpage/fuwu.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(getResources().getColor(R.color.colorBlackTitle));
                    ds.setUnderlineText(true);
                }
            };
            //设置超链接功能
            style.setSpan(yinsiSpan,30,38,0);
            // Span ends are exclusive. With the two leading full-width spaces at indices 0 and 1,
            // 30..38 covers 《用户隐私政策》 including its brackets, and 39..45 covers 《服务协议》, skipping
            // the 和 at 38. Any edit to the text before these titles shifts them and needs new
            // offsets.
            style.setSpan(fuwuSpan,39,45,0);
            //允许点击超链接
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // The movement method set above routes taps on the spans to their onClick. This
            // setText replaces the plain text given to messageView earlier.
            messageView.setText(style, TextView.BufferType.SPANNABLE);

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCustomTitle(titleView)
                    .setView(messageView)
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            agree();
                        }
                    })
                    .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The buttons are fetched only after show(), because an AlertDialog creates its button
            // views when it is first shown and getButton returns null before that.
            Button okbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // 取出按钮的 LinearLayout 布局参数，修改后重新设置回去
            LinearLayout.LayoutParams okLayoutParams = (LinearLayout.LayoutParams) okbutton.getLayoutParams();
            // The cast assumes the button bar is a LinearLayout. With width 0, weights 600 and 400
            // split the row's spare width 60:40 between the agree and refuse buttons.
            okLayoutParams.gravity = Gravity.CENTER;
            okLayoutParams.setMargins(16, 60, 16, 60);
            okLayoutParams.width = 0;
            okLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            okLayoutParams.weight = 600;
            LinearLayout.LayoutParams cancelLayoutParams = (LinearLayout.LayoutParams) cancelbutton.getLayoutParams();
            cancelLayoutParams.gravity = Gravity.CENTER;
            cancelLayoutParams.setMargins(16, 60, 16, 60);
            cancelLayoutParams.width = 0;
            cancelLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            cancelLayoutParams.weight = 400;
            okbutton.setLayoutParams(okLayoutParams);
            cancelbutton.setLayoutParams(cancelLayoutParams);
            okbutton.setBackgroundResource(R.drawable.button_selector);

            okbutton.setTextColor(getResources().getColor(R.color.colorOkButtonText));
            okbutton.setPadding(0, 20, 0, 20);

            // TextView and View each keep their own minimum height. Zeroing both lets the 20 px
            // vertical padding decide the button height instead of the theme minimum.
            okbutton.setMinHeight(0);
            okbutton.setMinimumHeight(0);
            cancelbutton.setBackgroundResource(R.drawable.cancel_button_selector);

            cancelbutton.setTextColor(getResources().getColor(R.color.colorCancelButtonText));
            cancelbutton.setPadding(0, 20, 0, 20);

            cancelbutton.setMinHeight(0);
            cancelbutton.setMinimumHeight(0);
        }
    }

    /**
     * Any permission result, granted or not, counts as consent: the flag is stored and the browser
     * opened, just as in agree().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getSharedPreferences("agree", Context.MODE_PRIVATE)
                .edit().putString("agree", "true").commit();
        launchBrowser();
    }

    /**
     * The synchronous commit puts the flag on disk before the browser opens and this activity
     * finishes.
     */
    public void agree() {
        getSharedPreferences("agree", Context.MODE_PRIVATE)
                .edit().putString("agree", "true").commit();
        launchBrowser();
    }

    private void requirePermissions() {
    }

    private void initSdks() {
    }

    private void launchBrowser() {
        initSdks();

        // The callback only logs whether the X5 core loaded. BrowserActivity is started regardless
        // of the outcome and without waiting for it.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(this.getApplicationContext(), cb);
        // The start is posted with a 1 ms delay, so it runs after the current callback (such as a
        // dialog click) has returned. finish() then removes this screen, so Back from the browser
        // does not come here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LaunchActivity.this, BrowserActivity.class));
                finish();
            }
        }, 1);
    }

    private void launchPreview(final String url) {
        // The asset path becomes the intent data. For example, Uri.parse("webpage/fuwu.html") is a
        // relative Uri whose toString() gives the same path back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LaunchActivity.this, WebPreviewActivity.class).setData(Uri.parse(url)));
            }
        }, 1);
    }

}
