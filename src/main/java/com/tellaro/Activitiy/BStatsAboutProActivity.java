package com.tellaro.Activitiy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellaro.R;
import com.tellaro.Util.BStatsUtility;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ten-page feature tour. btnGooglePlay is the "<" back button, btnNotNow is the ">" forward
 * button, and tapping the thumbnail cycles that page's images. Page n always shows imagesPage n.
 */
public class BStatsAboutProActivity extends BStatsActivity implements View.OnClickListener {
  final static private Logger logger = LoggerFactory.getLogger(BStatsAboutProActivity.class);
  /**
   * Back closes the tour at once instead of stepping to the previous page.
   */
  @Override public void onBackPressed() {
  finish();
  }


    ImageView thumbnail;
    TextView messageView;
    Button previousButton;
    Button nextButton;
    String prevLabel = "<";
    String nextLabel = ">";
    /**
     * Always within 0..9: forward increments only from pages 0..8 and back decrements only from
     * pages 1..9.
     */
    private int pageIndex = 0;
    ArrayList<Integer> imagesPage0 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage1 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage2 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage3 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage4 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage5 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage6 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage7 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage8 = new ArrayList<Integer>();
    ArrayList<Integer> imagesPage9 = new ArrayList<Integer>();

    /**
     * Must be an entry of the current page's list. Otherwise a thumbnail tap falls back to that
     * list's first image.
     */
    private int currentImageRes;

    int screenWidth;
    int screenHeight;
    Display display;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutpro);

      // Page lists are filled here. Only imagesPage3 holds more than one image.
      imagesPage0.add(R.drawable.sh_past_days_a);
      imagesPage1.add(R.drawable.sh_last_day_a);
      imagesPage2.add(R.drawable.sh_most_active_a);
      imagesPage3.add(R.drawable.sh_widget1);
      imagesPage3.add(R.drawable.sh_widget2);
      imagesPage4.add(R.drawable.sh_notifications_a);
      imagesPage5.add(R.drawable.sh_list1_a);
      imagesPage6.add(R.drawable.sh_airplane1_a);
      imagesPage7.add(R.drawable.sh_exclusion1_a);
      imagesPage8.add(R.drawable.sh_export1_a);
      imagesPage9.add(R.drawable.sh_backups1_a);





        previousButton = (Button) findViewById(R.id.btnGooglePlay);
        // Back is hidden on page 0. It is shown when moving 0→1 and hidden again on 1→0.
        previousButton.setVisibility(View.INVISIBLE);
        previousButton.setOnClickListener(this);
        previousButton.setBackgroundColor(Color.TRANSPARENT);
        previousButton.setText(prevLabel);

        nextButton = (Button) findViewById(R.id.btnNotNow);
        nextButton.setOnClickListener(this);
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        nextButton.setText(nextLabel);

        display = getWindowManager().getDefaultDisplay();
        thumbnail = (ImageView) findViewById(R.id.thumbnail_view);
        thumbnail.setOnClickListener(this);
        currentImageRes = imagesPage0.get(0);
        thumbnail.setImageResource(currentImageRes);

        messageView = (TextView) findViewById(R.id.message_view);
        // Pages 0–2 show an upper-cased heading, a blank line, then the detail text. This text is
        // repeated where back returns to page 0 and must match.
        messageView.setText(getString(R.string.a_past_days_usage).toUpperCase() +"\n\n"+ getString(R.string.a_past_days_usage_detail));

        Point screenSize = BStatsUtility.getScreenSize(display);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        // Height is width / 1.35, truncated. For example, 1080 px wide gives 800 px high.
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(screenWidth, Double.valueOf(screenWidth / 1.35).intValue());
        thumbnail.setLayoutParams(lParam);

    }

    @Override
	public void onResume() {
      super.onResume();
    }

    @Override
	public void onPause() {
      super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void onClick(View v) {
    	Log.d("BStatsAboutProActivity", "index: " +pageIndex);
    	switch(v.getId()) {
         case R.id.btnGooglePlay:
        	 // There is no case 0, so back does nothing on the first page, where the button is
        	 // also hidden.
        	 switch(pageIndex) {
	             case 1:
	              	previousButton.setVisibility(View.INVISIBLE);
	            	currentImageRes = imagesPage0.get(0);
		          	messageView.setText(getString(R.string.a_past_days_usage).toUpperCase() +"\n\n"+ getString(R.string.a_past_days_usage_detail));
		          	pageIndex--;
		          	break;

	             case 2:
	            	currentImageRes = imagesPage1.get(0);
	            	messageView.setText(getString(R.string.a_last_day_usage).toUpperCase() +"\n\n"+ getString(R.string.a_last_day_usage_detail));
	            	pageIndex--;
	            	break;

	             case 3:
	            	 currentImageRes = imagesPage2.get(0);
	            	 messageView.setText(getString(R.string.a_active_services).toUpperCase() +"\n\n"+ getString(R.string.a_active_services_details));
	            	 pageIndex--;
	            	 break;

	             case 4:
	              	currentImageRes = imagesPage3.get(0);
	              	messageView.setText(getString(R.string.sa_widgets));
	              	pageIndex--;
	              	break;

	             case 5:
	              	currentImageRes = imagesPage4.get(0);
	              	messageView.setText(getString(R.string.sa_notifications));
	              	pageIndex--;
	              	break;

	             case 6:
	              	currentImageRes = imagesPage5.get(0);
	              	messageView.setText(getString(R.string.sa_list_mode));
	              	pageIndex--;
	              	break;

	             case 7:
	            	 currentImageRes = imagesPage6.get(0);
	                 messageView.setText(getString(R.string.sa_ignore_airplane));
	                 pageIndex--;
	                 break;

	             case 8:
	              	currentImageRes = imagesPage7.get(0);
	                messageView.setText(getString(R.string.sa_most_active_exclusions));
	                pageIndex--;
	                break;

	             case 9:
	            	 // Leaving page 9 restores the ">" label that was replaced when page 9 was
	            	 // entered.
	            	 nextButton.setText(nextLabel);
	                 currentImageRes = imagesPage8.get(0);
	              	messageView.setText(getString(R.string.sa_csv_export));
	              	pageIndex--;
	              	break;

	            }
	          break;


         case R.id.thumbnail_view:
       	  ArrayList<Integer> activeArray=null;
       	  // Since pageIndex stays within 0..9, one of these cases always runs and activeArray is
       	  // never left null.
       	  switch (pageIndex){
       	   case 0: activeArray=imagesPage0;
       	   	   break;
       	   case 1: activeArray=imagesPage1;
       		   break;
       	   case 2: activeArray=imagesPage2;
       		   break;
       	   case 3: activeArray=imagesPage3;
       		   break;
       	   case 4: activeArray=imagesPage4;
       		   break;
       	   case 5: activeArray=imagesPage5;
       		   break;
       	   case 6: activeArray=imagesPage6;
       		   break;
       	   case 7: activeArray=imagesPage7;
       		   break;
       	   case 8: activeArray=imagesPage8;
       		   break;
       	   case 9: activeArray=imagesPage9;
       		   break;
       	  }

       	  // cycle to the next image of the current page, wrapping to the first
       	  int currentIndex=activeArray.indexOf(currentImageRes);
       	  int nextIndex;
       	  // Wraps to the first image after the last one. On page 3 (two images) index 0 goes to 1
       	  // and 1 goes back to 0. Single-image pages always show the same image.
       	  if (currentIndex==-1 || currentIndex==(activeArray.size()-1))
       		  nextIndex=0;
       	  else
       		  nextIndex=currentIndex+1;
       	  currentImageRes = activeArray.get(nextIndex);

       	  break;

              case R.id.btnNotNow:

            	  switch(pageIndex) {
	            	case 0:
	                  previousButton.setVisibility(View.VISIBLE);
	            	  currentImageRes = imagesPage1.get(0);
		              messageView.setText(getString(R.string.a_last_day_usage).toUpperCase() +"\n\n"+ getString(R.string.a_last_day_usage_detail));
		              pageIndex++;
		              break;

		             case 1:
		            	currentImageRes = imagesPage2.get(0);
		            	messageView.setText(getString(R.string.a_active_services).toUpperCase() +"\n\n"+ getString(R.string.a_active_services_details));
		            	pageIndex++;
		            	break;

		             case 2:
		            	 currentImageRes = imagesPage3.get(0);
		            	 messageView.setText(getString(R.string.sa_widgets));
		            	 pageIndex++;
		            	 break;

		             case 3:
		              	currentImageRes = imagesPage4.get(0);
		              	messageView.setText(getString(R.string.sa_notifications));
		              	pageIndex++;
		              	break;

		             case 4:
		              	currentImageRes = imagesPage5.get(0);
		              	messageView.setText(getString(R.string.sa_list_mode));
		              	pageIndex++;
		              	break;

		             case 5:
		              	currentImageRes = imagesPage6.get(0);
		                messageView.setText(getString(R.string.sa_ignore_airplane));
		                pageIndex++;
		                break;

		             case 6:
		              	currentImageRes = imagesPage7.get(0);
		              	messageView.setText(getString(R.string.sa_most_active_exclusions));
		              	pageIndex++;
		              	break;

		             case 7:
		                 currentImageRes = imagesPage8.get(0);
		              	messageView.setText(getString(R.string.sa_csv_export));
		              	pageIndex++;
		              	break;

		             case 8:
		            	 // Page 9 relabels ">" with the yes text. A further tap then opens the
		            	 // store listing instead of advancing.
		            	 nextButton.setText(getString(R.string.a_ask_for_donate_yes));
		            	 currentImageRes = imagesPage9.get(0);
		              	messageView.setText(getString(R.string.sa_multiple_backups));
		              	pageIndex++;
		              	break;


		             // The last step leaves the tour: it opens the market URI and finishes this
		             // activity.
		             case 9:
		                 Intent openPRO = new Intent(Intent.ACTION_VIEW);
		                 openPRO.setData(Uri.parse("market://details?id=" + "com.tellaro" +  ".bstatsdonate"));
		                 startActivity(openPRO);
		                 finish();
		                 break;
		            }
	              break;
       	}
      // Every click path ends here, so the thumbnail always reflects currentImageRes, even when a
      // branch left it unchanged.
      thumbnail.setImageResource(currentImageRes);
    }
}
