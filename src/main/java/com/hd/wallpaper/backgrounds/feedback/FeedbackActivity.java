/*
 * Collects feedback text, a contact and one optional picture, and hands them to FeedbackSender.
 * The outcome comes back as a message to this activity's handler. A picked picture is first copied
 * into the cache dir. On send it is decoded down toward 720 px, JPEG-compressed and
 * Base64-encoded. The send button stays disabled from a send until the handler reports a failure,
 * and success finishes the page.
 */
package com.hd.wallpaper.backgrounds.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.framework.base.presenter.IBasePresenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 意见反馈页: the text, a contact, an optional picture (sent Base64-encoded as adatas).
 */
public class FeedbackActivity extends CommonActivity<IBasePresenter> {
    private static final int REQUEST_PICK_IMAGE = 1;

    private EditText detailEdit;
    private EditText contactEdit;
    private TextView hintText;
    private FeedbackChooceView chooceView;
    private FeedbackSender sender;

    /**
     * Runs on the main looper, so the toasts and the button change run on the UI thread whatever
     * thread posts the message. what 1 means success; 3 shows the no-network toast; any other
     * value shows the generic failure toast. Both failure cases enable send again.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) {
            Toast.makeText(this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, msg.what == 3 ? R.string.feedback_no_network : R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            findViewById(R.id.feedback_send).setEnabled(true);
        }
        return true;
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public IBasePresenter providePresenter() {
        return null;
    }

    @Override
    public void initViews() {
        detailEdit = findViewById(R.id.feedback_detail);
        contactEdit = findViewById(R.id.feedback_contact);
        hintText = findViewById(R.id.feedback_hint);
        chooceView = findViewById(R.id.feedback_chooce);
        // The picture slot shows its thumbnail at the feedback_image_size dimension.
        chooceView.setBmpWidth(getResources().getDimensionPixelSize(R.dimen.feedback_image_size));
        chooceView.setFeedbackChooceType(FeedbackChooceView.FeedbackChooceType.ADD);
        // The sender reports its results to the handler above.
        sender = new FeedbackSender(this, handler);
    }

    @Override
    public void initListeners() {
        // In the ADD state a tap opens the gallery picker. In any other state it removes the shown
        // picture and returns the slot to ADD.
        chooceView.setOnFeedbackClickListener((type, path) -> {
            if (type == FeedbackChooceView.FeedbackChooceType.ADD) {
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE);
            } else {
                chooceView.setShowRes(null);
                chooceView.setFeedbackChooceType(FeedbackChooceView.FeedbackChooceType.ADD);
            }
        });
        findViewById(R.id.feedback_send).setOnClickListener(v -> send());
    }

    private void send() {
        // If validation fails, the button stays enabled and nothing is sent.
        if (!sender.validateInput(detailEdit, hintText)) {
            return;
        }
        // Disabled so a second tap cannot send twice. Only a failure message enables it again.
        findViewById(R.id.feedback_send).setEnabled(false);
        try {
            sender.sendFeedback(detailEdit.getText().toString().trim(), contactEdit.getText().toString().trim(), "1",
                    encodeImage(chooceView.getPath()), "");
        } catch (Exception e) {
            // Any exception, including one from encoding the picture, goes down the handler's
            // failure branch as message 0.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Bounds-decodes and then samples by powers of two while both halved sides stay at least 720.
     * For example, 3000 x 2000 gives sample 2 and a 1500 x 1000 bitmap, which is then
     * JPEG-compressed at quality 80. A missing or undecodable picture sends an empty string.
     */
    private static String encodeImage(String path) {
        if (path == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        android.graphics.Bitmap bitmap = FeedbackBitmapUtils.decodeBitmap(path, 720, 720);
        if (bitmap == null) {
            return "";
        }
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        // URL_SAFE with NO_WRAP gives one line with no '+' or '/' characters.
        return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri leaves the picture slot as it was.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            if (path != null) {
                chooceView.setShowRes(path);
            }
        }
    }

    private String copyToCache(Uri uri) {
        // The timestamp gives each pick its own file in the app's cache dir.
        File file = new File(getCacheDir(), "feedback_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read signals the end; both streams are closed by
            // try-with-resources.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // On any copy failure the caller keeps the old picture.
            return null;
        }
    }
}
