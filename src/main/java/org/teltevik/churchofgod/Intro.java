/*
 * Splash and login screen shown after Init. IntroProcess runs synchronously in onCreate: it
 * prepares the data folder and refreshes project.xml when online. On releases before R it also
 * moves data from an older external-storage folder. It then works out how many days remain in a
 * 30-day login window from the stored LOGIN timestamp. The pass button opens Main directly while
 * that window holds. The admission button opens a login popup whose credentials are AES-encrypted
 * and posted by RetriveTask off the UI thread; processEntity parses the JSON reply, and go_Move
 * either stores a new LOGIN time and opens Main or shows an error toast.
 */
package org.teltevik.churchofgod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.teltevik.churchofgod.Common.AESEncrypt;
import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.MySSLSocketFactory;
import org.teltevik.churchofgod.Common.Util;

public class Intro extends Activity {

    private String LOG_TAG = "### Intro ###";
    ImageButton btn_admission;
    ImageButton btn_pass;
    RelativeLayout relativeLayout;
    PopupWindow popupWindow;

    /**
     * Days left in the login window. It stays -1 when no LOGIN time is stored, which disables the
     * pass button and makes the error dialogs close the activity.
     */
    long diffDate = -1;
    TextView textViewCount;
    TextView textViewDate;

    /**
     * Set to the running instance in onCreate so it can be reached statically; it still points at
     * this activity after finish.
     */
    public static Activity introActivity;

    Display display;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Relaxes StrictMode so that disk or network access made on the main thread is not
        // flagged.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);     // 화면 켜기


        // Called before IntroProcess, which reads Conf.SD_PATH when moving old data.
        Conf.setSdPath(this);

        introActivity = this;

        display = Util.getDisplay(getBaseContext());

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        btn_admission = (ImageButton) findViewById(R.id.btn_admission);
        btn_pass = (ImageButton) findViewById(R.id.btn_pass);

        btn_admission.setOnTouchListener(touchListener);
        btn_pass.setOnTouchListener(touchListener);

        textViewCount = (TextView) findViewById(R.id.textViewCount);
        textViewDate = (TextView) findViewById(R.id.textViewDate);

        IntroProcess();
    }

    private void IntroProcess() {

        // Whether project.xml exists under Conf.ROOT_PATH separates a first run from a later one.
        File file = new File(Conf.ROOT_PATH + "project.xml");

        if (!file.exists()) {
            new File(Conf.ROOT_PATH).mkdirs();
            // First run: without a network only a toast is shown and no data is fetched, but the
            // login check below still runs.
            if (Util.getNetworkStat(this)) {
                if (Common.getDownloadXML(this)) {
                    // The APPL version is recorded only after the download reports success.
                    Common.setVersion("APPL", Conf.CURR_VER);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getString(R.string.alert_neterror)).setCancelable(false).setNegativeButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // diffDate is read when OK is pressed, by which time the login check
                            // below has set it. With no valid login the activity closes; otherwise
                            // the dialog simply goes away.
                            if (diffDate < 0) finish();
                            else dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.alert_init), Toast.LENGTH_SHORT).show();
            }

        } else {

            if (Util.getNetworkStat(this)) {
                // Android 11 (API 30) 미만의 기기에서 기존 데이터 이동
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    try {
                        // Old data lives in a .churchofgod folder at the root of external storage.
                        // MoveFiles copies it under Conf.SD_PATH in the background, while the XML
                        // refresh below starts at once without waiting for it.
                        File file_old = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.churchofgod");

                        // listFiles returns null when the path is not a readable directory; in
                        // that case whatever is at the path is deleted instead of moved.
                        if (file_old.listFiles() != null) {
                            new MoveFiles().execute(file_old.getAbsolutePath(), Conf.SD_PATH + "/.churchofgod");
                        } else {
                            Util.DeleteDir(file_old.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        Util.LOG(LOG_TAG, e.getMessage());
                    }
                }
                if (Common.getDownloadXML(this)) {
                    Common.setVersion("APPL", Conf.CURR_VER);
                }
            }
        }

        // 회원 인증 확인
        String val = Common.getVersionDB(getBaseContext(), "LOGIN");
        if (!Common.nvl(val).equals("")) {
            // Example: if Common.diffDate gives 12, diffDate is 18 and the label reads D-18. If it
            // gives 35, diffDate is -5, the label reads D+5 and the pass button is disabled.
            diffDate = 30 - Common.diffDate(val, Common.getDateStr("yyyy-MM-dd HH:mm:ss"));
            if (diffDate < 0) textViewCount.setText("D+" + (-diffDate));
            else textViewCount.setText("D-" + (diffDate));
            // The first 10 characters of the stored yyyy-MM-dd HH:mm:ss value are its date part.
            textViewDate.setText("[마지막 인증일자 : " + val.substring(0, 10) + "]");
        }

        // This branch is also taken when no LOGIN value exists, since diffDate is then still -1.
        if (diffDate < 0) {
            btn_pass.setEnabled(false); // 비활성화 상태로
            btn_pass.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
        }
    }

    /**
     * Both intro buttons share this listener: ACTION_DOWN greys the pressed button, and ACTION_UP
     * clears the tint and acts. Returning false leaves the event to the button's own handling.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Intent intent;

            switch (v.getId()) {
                case R.id.btn_admission:
                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        btn_admission.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
                    } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                        btn_admission.setColorFilter(null);

                        // Login needs a network. Offline, the dialog closes the activity when no
                        // valid login window exists.
                        if (Util.getNetworkStat(Intro.this)) {
                            showPopupLogin();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Intro.this);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.alert_conn)).setCancelable(false).setNegativeButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (diffDate < 0) finish();
                                    else dialog.cancel();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                    break;
                case R.id.btn_pass:
                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        btn_pass.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
                    } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                        btn_pass.setColorFilter(null);

                        // Only reachable while diffDate is not negative, since the button is
                        // disabled otherwise.
                        intent = new Intent(getBaseContext(), Main.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Shows a full-screen, focusable login popup over relativeLayout. An empty id or password
     * field stops the login with a toast and moves focus to that field; otherwise checkAuth starts
     * the server check. The popupWindow field keeps the newest popup so go_Move can dismiss it
     * after a successful login.
     */
    private void showPopupLogin() {

        View popupView = View.inflate(getApplicationContext(), R.layout.login, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // A non-null background drawable lets a touch outside the popup, or the back key, dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        popupWindow.showAtLocation(relativeLayout, Gravity.TOP, 0, 0);

        final EditText txtId = (EditText) popupView.findViewById(R.id.input_id);
        final EditText txtPassword = (EditText) popupView.findViewById(R.id.input_pw);

        final ImageButton bt_login_admission = (ImageButton) popupView.findViewById(R.id.btn_login_admission);

        bt_login_admission.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    bt_login_admission.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
                } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    bt_login_admission.setColorFilter(null);

                    if (txtId.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.intro_alert_id), Toast.LENGTH_SHORT).show();
                        txtId.requestFocus();
                        return false;
                    }

                    if (txtPassword.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.intro_alert_pw), Toast.LENGTH_SHORT).show();
                        txtPassword.requestFocus();
                        return false;
                    }

                    // send data
                    checkAuth(txtId.getText().toString(), txtPassword.getText().toString());
                }
                return false;
            }
        });

        final ImageButton bt_login_close = (ImageButton) popupView.findViewById(R.id.bt_login_close);

        bt_login_close.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    bt_login_close.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
                } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    bt_login_close.setColorFilter(null);
                    popupWindow.dismiss();
                }
                // Returning true consumes every touch on the close button, so only this listener
                // reacts.
                return true;
            }
        });
    }

    /**
     * sendData only queues RetriveTask, so network errors surface inside the task rather than in
     * these catch blocks.
     */
    private void checkAuth(String id, String password) {

        try {
            sendData(id, password);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendData(String id, String password) throws ClientProtocolException, IOException {

        new RetriveTask().execute(new String[]{id, password});
    }

    // SSL 연결을 위한 부분
    private HttpClient sslClient(HttpClient client) {
        // Registers an https scheme on port 443 backed by MySSLSocketFactory. The factory wraps a
        // TLS context set up with the default key managers, trust managers and random source, and
        // uses the browser-compatible hostname verifier. It returns a new client that shares the
        // given client's connection manager and parameters; any exception yields null.
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);

            SSLSocketFactory ssf = new MySSLSocketFactory(ctx);

            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            ClientConnectionManager ccm = client.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, 443));

            return new DefaultHttpClient(ccm, client.getParams());

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends the login POST off the UI thread and passes the raw response, or null on any failure,
     * to onPostExecute on the UI thread.
     */
    private class RetriveTask extends AsyncTask<String, Void, HttpResponse> {

        @Override
        protected HttpResponse doInBackground(String... params) {

            HttpClient client = sslClient(new DefaultHttpClient());
            // Only the connection timeout is set, to 10 seconds; no limit on reading the response
            // is set here.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpResponse response = null;

            try {

                AESEncrypt aes = new AESEncrypt();

                // Both fields are encrypted with the same AESEncrypt instance before being
                // form-encoded as UTF-8.
                String id = aes.encrypt(params[0]);
                String pwd = aes.encrypt(params[1]);


                HttpPost post = new HttpPost(Conf.LOGIN_CHECK_PAGE);
                List<NameValuePair> post_parameter = new ArrayList<NameValuePair>();
                post_parameter.add(new BasicNameValuePair("id", id));
                post_parameter.add(new BasicNameValuePair("pwd", pwd));
                post.setEntity(new UrlEncodedFormEntity(post_parameter, "UTF-8"));
                response = client.execute(post);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null when any exception occurred, which onPostExecute turns into the check-error
            // toast.
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {

            try {
                if (result == null)
                    Toast.makeText(getBaseContext(), getString(R.string.intro_check_error), Toast.LENGTH_SHORT).show();
                else
                    processEntity(result.getEntity());

            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getBaseContext(), getString(R.string.intro_check_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Toast.makeText(getBaseContext(), getString(R.string.intro_check_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(getBaseContext(), getString(R.string.intro_check_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void processEntity(HttpEntity entity) throws IllegalStateException, IOException {

        InputStream inputstream = entity.getContent();
        // The lines are joined with their line breaks dropped before JSON parsing.
        String line, result = "";
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
        while ((line = rd.readLine()) != null) {
            result += line;
        }

        // An empty body, a missing key or a non-numeric OUT_RESULT shows the check-error toast.
        try {
            if ("".equals(result)) {
                Util.makeToast(this, getString(R.string.intro_check_error));
            } else { //정상 리턴
                Log.e(LOG_TAG, "### result : " + result);

                JSONObject jobj = new JSONObject(result);

                String out_result = jobj.getString("OUT_RESULT");
                String out_seq_no = jobj.getString("OUT_LIFE_SEQ_NO");
                String out_name = jobj.getString("OUT_NAME");
                String out_msg = jobj.getString("OUT_MSG");

                // OUT_RESULT decides the outcome and OUT_MSG is the fallback text. All four keys
                // must be present, or the whole reply counts as an error.
                go_Move(Integer.parseInt(out_result), out_msg);
            }
        } catch (Exception e) {
            Util.makeToast(this, getString(R.string.intro_check_error));
            e.printStackTrace();
        }
    }

    /**
     * Maps the server's result code: 0 is success, 2, 3 and 99 show fixed error strings, and any
     * other code shows the server's own message.
     */
    private void go_Move(int out_num, String OUT_MSG) {
        Intent intent;
        switch (out_num) {
            case 0:
                // Success stores the current time as LOGIN, which restarts the 30-day window read
                // by IntroProcess. It then replaces this screen with Main and asks Main to check
                // for updates.
                Common.updateVersionDB(getBaseContext(), "LOGIN", Common.getDateStr("yyyy-MM-dd HH:mm:ss"));
                popupWindow.dismiss();

                intent = new Intent(getBaseContext(), Main.class);
                intent.putExtra("checkUpdate", true);
                startActivity(intent);
                finish();
                break;
            case 2:
                Util.makeToast(this, getString(R.string.err_log_id));
                break;
            case 3:
                Util.makeToast(this, getString(R.string.err_log_pw));
                break;
            case 99:
                Util.makeToast(this, getString(R.string.err_log));
                break;
            default:
                // The message carries escaped backslash-n sequences, which are turned here into
                // real line breaks.
                Util.makeToast(this, OUT_MSG.replace("\\n", "\n"));
                break;
        }
    }

    /**
     * Copies the old data folder to the target path and deletes the source while a horizontal
     * progress dialog blocks the screen; param[0] is the source and param[1] the target.
     */
    public class MoveFiles extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private String fileName;
        private String folder;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = new ProgressDialog(Intro.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {

            String source_path = param[0];
            String target_path = param[1];

            try {
                Util.LOG(LOG_TAG, "Move Data " + source_path + " to " + target_path);

                // When the source is not a directory nothing is copied or deleted, but the same
                // message is returned.
                if (new File(source_path).isDirectory()) {
                    Util.copyDirectory(new File(source_path), new File(target_path));
                    // The source is deleted only after copyDirectory returns without throwing, so
                    // a failed copy keeps the old data.
                    Util.DeleteDir(source_path);

                    return "Move File at " + target_path;
                }

                return "Move File at " + target_path;

            } catch (Exception e) {
                Util.LOG(LOG_TAG, e.getMessage());
                return "Move File error!";
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {

            // dismiss the dialog after the files were moved
            progressDialog.dismiss();

        }

    }

}
