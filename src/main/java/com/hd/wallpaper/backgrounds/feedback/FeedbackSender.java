/*
 * Checks feedback text and posts it, with app version and encrypted device details, as a form
 * request, reporting the outcome to the caller through a Handler. The constructor reads the
 * package version and the input method service once. validateInput then checks the text, and
 * sendFeedback builds the request and hands it to the shared FeedbackHttpManager. Results arrive
 * as empty messages: 3 when the network is down, 1 when the reply body is "1", 2 for error types
 * 11 and 12, and 0 for any other reply or error.
 */
package com.hd.wallpaper.backgrounds.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.bd.commerce.util.Machine;
import com.cs.statistic.StatisticsManager;
import com.cs.utils.net.IConnectListener;
import com.cs.utils.net.request.THttpRequest;
import com.cs.utils.net.response.IResponse;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.crypto.CryptoUtils;
import com.magicwallpaper.camera.R;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;

public class FeedbackSender {
    private InputMethodManager inputMethodManager;
    private Handler handler;
    private Context context;

    private int appVersionCode;
    private String appVersionName;

    /**
     * Read on every sendFeedback call to build the key that encrypts devinfo.
     */
    public static String secretKey = "YOUR_KEY";

    public FeedbackSender(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        loadAppVersion();
    }

    private void loadAppVersion() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        PackageManager pm = context.getPackageManager();
        try {
            // On NameNotFoundException the version stays 0 and null, and those values are still
            // sent as parameters.
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (pinfo != null) {
                appVersionCode = pinfo.versionCode;
                appVersionName = pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean validateInput(EditText editText, TextView hintTextView) {
        // The soft keyboard is hidden before checking, whether or not the text passes.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        String value = editText.getText().toString().trim();
        // Characters taking three bytes halve the required length
        int len = 1;
        // Each character is encoded alone with the platform default charset; one three-byte
        // character, as most CJK text is in UTF-8, lowers the minimum from 20 characters to 10.
        for (int i = 0; i < value.length(); i++) {
            byte[] temp = value.substring(i, i + 1).getBytes();
            if (temp.length == 3) {
                len = 2;
                break;
            }
        }
        if (TextUtils.isEmpty(value)) {
            hintTextView.setText(R.string.feedback_description_tips);
            hintTextView.setVisibility(View.VISIBLE);
            return false;
        } else if (value.length() < 20 / len) {
            hintTextView.setText(R.string.feedback_more_words);
            hintTextView.setVisibility(View.VISIBLE);
            return false;
        }
        hintTextView.setVisibility(View.GONE);
        return true;
    }

    public void sendFeedback(final String detail, final String contact, final String type, final String adatas,
                             final String commonproblem) throws IllegalArgumentException, URISyntaxException {
        // Without a network the request is never built, and message 3 goes out at once.
        if (!Machine.isNetworkOK(context)) {
            handler.sendEmptyMessage(3);
            return;
        }
        THttpRequest request = new THttpRequest("https://feedback-server.example/userfeedback/interface/clientfeedbackdes.jsp", new IConnectListener() {

            public void onStart(THttpRequest httpRequest) {
            }

            public void onFinish(THttpRequest httpRequest, IResponse iResponse) {
                Object o = iResponse.getResponse();
                // A null or non-byte-array response sends no message at all.
                if (o != null && o instanceof byte[]) {
                    String content = new String((byte[]) o).trim();
                    if ("1".equals(content)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }

            public void onException(THttpRequest httpRequest, HttpResponse httpResponse, int errorType) {
                if (12 == errorType || 11 == errorType) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            public void onException(THttpRequest request, int errorType) {
                // Routes to the three-argument overload so both error paths share one mapping.
                onException(request, null, errorType);
            }
        });
        request.setProtocol(1);
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("pid", "YOUR_PRODUCT_ID");
        paramsMap.put("contact", contact);
        paramsMap.put("versionname", appVersionName);
        paramsMap.put("versioncode", appVersionCode + "");
        paramsMap.put("type", type);
        paramsMap.put("adatas", adatas);
        paramsMap.put("detail", detail);

        // devinfo is the device text encrypted with a key built from secretKey, then Base64 in
        // URL-safe form with no padding or line breaks. If any crypto step throws, the stack trace
        // is printed, devinfo is left out, and the request is still sent.
        try {
            paramsMap.put("devinfo", new String(Base64.encode(
                    CryptoUtils.encrypt(
                            buildDeviceInfo(context).getBytes(),
                            CryptoUtils.createKey(FeedbackSender.secretKey.getBytes())
                    ), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        paramsMap.put("commonproblem", commonproblem);

        request.setParamMap(paramsMap);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        FeedbackHttpManager.getInstance(context).sendRequest(request);
    }

    /**
     * Produces Key=value lines joined by newlines, with a newline before each, so the text begins
     * with a newline.
     */
    public static String buildDeviceInfo(Context context) {
        StringBuffer deviceInfo = new StringBuffer();
        deviceInfo.append("\nProduct=" + Build.PRODUCT);
        deviceInfo.append("\nPhoneModel=" + Build.MODEL);
        deviceInfo.append("\nROM=" + Build.DISPLAY);
        deviceInfo.append("\nBoard=" + Build.BOARD);
        deviceInfo.append("\nDevice=" + Build.DEVICE);
        deviceInfo.append("\nDensity=" + String.valueOf(context.getResources().getDisplayMetrics().density));
        deviceInfo.append("\nPackageName=" + context.getPackageName());
        deviceInfo.append("\nAndroidVersion=" + Build.VERSION.RELEASE);
        // Maximum heap in whole megabytes, truncated: 268435456 bytes gives 256MB.
        deviceInfo.append("\nRom App Heap Size=" + Integer.toString((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024)) + "MB");
        // Uses the application's static context, not the argument.
        deviceInfo.append("\nGoid=" + StatisticsManager.getUserId(TorveTecApplication.sContext));
        deviceInfo.append("\nCountry=" + Machine.getCountry(context).toLowerCase());
        return deviceInfo.toString();
    }
}
