/*
 * Serves as the base activity for the app's screens. onCreate builds a ThemeManager and
 * bottom-left layout params for a floating actions menu; setContentView wires the toolbar before
 * attaching a view; messageHandler turns bundles posted from other threads into a toast or, after
 * a database import, an app restart. Subclasses fill the action button fields by calling
 * setupFloatingActionButton with a layout that has those ids.
 */
package com.tellaro.Activitiy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.a.a.b_2;
import com.github.a.a.c_2;
import com.github.a.a.g;
import com.tellaro.R;
import com.tellaro.Util.GlobalClass;
import com.tellaro.Util.ThemeManager;
import com.tellaro.export.DatabaseImportThread;

public class TellaroActivity extends AppCompatActivity implements c_2 {

    protected final b_2 helper = new b_2();

    protected ViewGroup rootView;
    protected Toolbar toolbar;
    protected ThemeManager themeManager;
    protected RelativeLayout.LayoutParams menuLayoutParams;

    protected FloatingActionsMenu actionsMenu;
    protected FloatingActionButton actionButtonA;
    protected FloatingActionButton actionButtonB;
    protected FloatingActionButton actionButtonC;
    protected FloatingActionButton actionButtonD;

    protected int counter = 0;

    protected GlobalClass app;

    protected g worker;

    @Override
    public void a(g worker) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeManager = new ThemeManager(this);
        menuLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Example: density 2.0 gives px 120, so the menu sits 40 px from the left edge and 120 px
        // above the bottom.
        int px = Float.valueOf(60 * getResources().getDisplayMetrics().density).intValue();

        menuLayoutParams.setMargins(px / 3, 0, 0, px);

        app = (GlobalClass)getApplicationContext();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(worker!=null){
            worker.a();
        }
    }

    @Override
    public void setContentView(View view) {
        // The toolbar is looked up in the passed view before it is attached, and setupTolbar logs
        // whether one was found.
        setupTolbar(view);
        super.setContentView(view);
    }

    public void setupFloatingActionButton(View view) {
        actionsMenu = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);
        actionButtonA = (FloatingActionButton) view.findViewById(R.id.actionA);
        actionButtonB = (FloatingActionButton) view.findViewById(R.id.actionB);
        actionButtonC = (FloatingActionButton) view.findViewById(R.id.actionC);
        actionButtonD = (FloatingActionButton) view.findViewById(R.id.actionD);
    }


    public void setupTolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Log.d("T", "" + (toolbar != null));
    }

    /**
     * Created along with the activity, so it runs on the main thread and can show toasts.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // A message from DatabaseImportThread finishes this activity and restarts the app; a
            // bundle may also carry messagefromthread text, which is shown as a long toast.
            if (bundle.containsKey("classofthread") && bundle.getString("classofthread").equals(DatabaseImportThread.class.getName())) {
                finish();
                PrefsStdActivity.restartApp(getApplicationContext());
            }
            if (bundle.containsKey("messagefromthread")) {
                String message = bundle.getString("messagefromthread");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    };
}
