/*
 * Static helpers for the app's screens: a connectivity check, feedback, FAQ and About dialogs,
 * keyboard hiding, two string ciphers, video-length conversion and a background file download.
 * encryptData and decryptData XOR each character with KEY_CHARS at the same index, while encrypt
 * and decrypt use password-based encryption keyed by the same characters plus SALT and exchange
 * Base64 text. FileDownloader streams a URL into a file on an AsyncTask worker and reports
 * progress and completion through its Callback on the main thread.
 */
package com.velvelin.fbvideofetch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import lombok.SneakyThrows;

public class Utility {

    public final static String LAST_API = "";
    public final static String LAST_SAFE_API = "";
    public final static String LAST_FQL_API = "";

    private final static char[] KEY_CHARS = "".toCharArray();

    private final static byte[] SALT = { };

    /**
     * A missing active network yields null and so false, as does one that exists but is not
     * connected.
     */
    public static boolean isOnline(Context con) {
        ConnectivityManager conMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) return true;
        return false;
    }

    public static void openFeedbackDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Send feedback");
        builder.setMessage("Read first the FAQs by clicking 'Help' on the menu. If you still have a problem, describe it in details");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Send", null);

        final EditText text = new EditText(context);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(text);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Set after show() so an invalid message keeps the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shorter messages leave the dialog open with a toast; whitespace counts toward
                // the 20 characters.
                if (text.getText().toString().length() >= 20) {
                    String version = "";
                    // If the package lookup fails the version stays blank and the email is still
                    // sent.
                    try {
                        PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        version = pinfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    String device = "";
                    device += "\n\n" + Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.PRODUCT;
                    device += "\nAndroid: " + Build.VERSION.SDK_INT;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "VideoDownloader " + version);
                    intent.putExtra(Intent.EXTRA_TEXT, text.getText().toString() + device);
                    context.startActivity(Intent.createChooser(intent, "Send email"));
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(context.getApplicationContext(), "You must write at least 20 characters", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * readLine drops line endings, so the joined asset text relies on its HTML markup for layout;
     * on IOException the dialog still opens, only without a message.
     */
    public static void openFAQDialog(Context con) {
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle("");
        builder.setPositiveButton("Close", null);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getAssets().open("")));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    builder.setMessage(Html.fromHtml(sb.toString()));

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
        builder.show();
    }

    public static void openAboutDialog(Context con) {
    	String version = "";
        try {
            PackageInfo pinfo = con.getPackageManager().getPackageInfo(
                    con.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

    	AlertDialog.Builder b= new AlertDialog.Builder(con);
		b.setTitle("About");
		b.setMessage(Html.fromHtml(String.format(con.getString(R.string.about), version)));
		b.setPositiveButton("Close", null);

        // show() inflates the dialog first, which is what makes its built-in message TextView
        // findable for centring and resizing.
        TextView message = (TextView) b.show().findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(15.8f);
    }

    public static void hideKeyboard(MainActivity activity){
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is done.
        if(activity.getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    // XORs each char with the key char at the same position
    public static String encryptData(String data) {
        // Precondition: data must be no longer than KEY_CHARS, since index i reads it directly.
        char[] encrypted = new char[data.length()];
        for (int i = 0; i < data.length(); i++) {
            encrypted[i] = (char) (data.charAt(i) ^ KEY_CHARS[i]);
        }
        return String.valueOf(encrypted);
    }

    /**
     * XOR is its own inverse, so decryptData(encryptData(s)) returns s under the same length
     * limit.
     */
    public static String decryptData(String data) {
        char[] decrypted = new char[data.length()];
        for (int i = 0; i < data.length(); i++) {
            decrypted[i] = (char) (data.charAt(i) ^ KEY_CHARS[i]);
        }
        return String.valueOf(decrypted);
    }

    @SneakyThrows
    public static String encrypt(String data) {

        SecretKey secretKey = SecretKeyFactory.getInstance("").generateSecret(new PBEKeySpec(KEY_CHARS));

        Cipher pbeCipher = Cipher.getInstance("");

        pbeCipher.init(Cipher.ENCRYPT_MODE, secretKey, new PBEParameterSpec(SALT, 20));

        byte[] ciphertext = pbeCipher.doFinal(data.getBytes("UTF-8"));
        // Flag 0 is Base64.DEFAULT, which wraps long output in lines; decrypt decodes with the
        // same flag.
        String ciphertextBase64 = Base64.encodeToString(ciphertext, 0);
        return ciphertextBase64;
    }

    @SneakyThrows
    public static String decrypt(String data) {

        SecretKey secretKey = SecretKeyFactory.getInstance("").generateSecret(new PBEKeySpec(KEY_CHARS));

        Cipher pbeCipher = Cipher.getInstance("");

        pbeCipher.init(Cipher.DECRYPT_MODE, secretKey, new PBEParameterSpec(SALT, 20));

        byte[] ciphertext = Base64.decode(data, 0);
        // Decoded as UTF-8, mirroring the encoding encrypt applied before encrypting.
        String plaintext = new String(pbeCipher.doFinal(ciphertext), "UTF-8");

        return plaintext;
    }

    /**
     * Converts minutes:seconds text to seconds, e.g. "3:07" gives 3*60+7 = 187; only the first two
     * colon-separated fields are read, and input without a colon or with non-digits throws.
     */
    public static int parseVideoLength(String length) {
        String[] aux = length.split(":");
        return (Integer.parseInt(aux[0]) * 60) + Integer.parseInt(aux[1]);
    }

    /**
     * Splits seconds into minutes and remainder, e.g. 187 gives min 3 and sec 7; Locale.US keeps
     * the number formatting the same on every device.
     */
    public static String parseVideoLength(int length) {
        int min = (length / 60);
        int sec = (length % 60);
        return String.format(Locale.US, "", min, sec);
    }

    public static boolean isValid(String response) {
        return response != null && !response.isEmpty();
    }

    /**
     * Parameters are the URL and the destination path, progress values are percentages, and the
     * Boolean result is true when an error occurred.
     */
    public static class FileDownloader extends AsyncTask<String, Integer, Boolean> {

        public interface Callback {

            public void onProgress(int progress);

            public void onCompleted(boolean error);
        }

        Callback callback;

        /**
         * An AsyncTask can run only once, so each download creates a new task.
         */
        public static void download(String url, String file, Callback callback) {
            FileDownloader d = new FileDownloader(callback);
            d.execute(url, file);
        }

        public FileDownloader(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isError = false;
            try {
                URL url = new URL(params[0]);
                File file = new File(params[1]);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(10000);

                InputStream in = new BufferedInputStream(con.getInputStream());

                // Parent folders are created before the output stream opens, so a path into a new
                // directory does not fail.
                file.getParentFile().mkdirs();

                FileOutputStream out = new FileOutputStream(file);

                final int maxChunk = 32768;
                int bytesRead;
                byte[] buffer = new byte[maxChunk];

                // getContentLength returns -1 when the server sends no length, and then no
                // progress is published.
                int contentLength = con.getContentLength();

                int downloadedSize = 0;
                while (true) {
                    bytesRead = in.read(buffer);

                    if (bytesRead != -1) {
                        out.write(buffer, 0, bytesRead);

                        downloadedSize += bytesRead;

                        if (contentLength > 0) {
                            // 100L widens to long before multiplying: 30,000,000 bytes times 100
                            // is 3,000,000,000, past the int limit, and dividing by a
                            // 60,000,000-byte length gives 50.
                            int progress = (int) ((downloadedSize * 100L) / contentLength);
                            publishProgress(progress);
                        }

                    } else {
                        break;
                    }

                }

                out.flush();
                out.close();
                in.close();

            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException, from connecting through writing, becomes an error result
                // instead of being thrown.
                isError = true;
            }

            return isError;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (callback != null) {
                callback.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (callback != null) {
                callback.onCompleted(result);
            }
        }

    }

}
