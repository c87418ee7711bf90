/*
 * Lets the user rate a trip in seven categories on a 1–4 scale, add free-text advice and post the
 * result to the server. onCreate binds the views and restores the last saved Scores from the
 * "RUN_TIME" preferences, falling back to a fresh object. showScores then marks those values, and
 * the trip, guide, driver and vehicle labels are filled from App. Each category's click handler
 * checks the tapped button and writes its value into the shared scores object. clickDone adds the
 * trimmed advice and calls submitScores, which saves the scores as JSON and finishes with
 * RESULT_OK after a successful response.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.bean.Scores;
import com.alrofen.playtrip2.bean.Trip;
import com.alrofen.playtrip2.network.RequestListener;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.Response;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.ResponseHandler;

public class RateActivity extends Activity {
    /**
     * The single model shared by showScores, the click handlers, clickDone and submitScores.
     * onCreate sets it non-null before any of them can run.
     */
    Scores scores;
    
    private App app;
    /**
     * Holds the same object as this, so the anonymous request listener can pass an Activity to the
     * dialog and error helpers.
     */
    Activity activity;
    private TextView tripNameView;
    private TextView guideNameView;
    private TextView driverNameView;
    private TextView busIdView;

    private EditText feedbackView;
    
    /**
     * Each category has four buttons, and the digit in a field's name is the score value that
     * button stands for (for example planScore3Button means 3). The handlers and showScores rely
     * on this mapping.
     */
    private ImageButton planScore4Button;
    private ImageButton planScore3Button;
    private ImageButton planScore2Button;
    private ImageButton planScore1Button;
    private ImageButton guideScore4Button;
    private ImageButton guideScore3Button;
    private ImageButton guideScore2Button;
    private ImageButton guideScore1Button;
    private ImageButton foodScore4Button;
    private ImageButton foodScore3Button;
    private ImageButton foodScore2Button;
    private ImageButton foodScore1Button;
    private ImageButton hotelScore4Button;
    private ImageButton hotelScore3Button;
    private ImageButton hotelScore2Button;
    private ImageButton hotelScore1Button;
    private ImageButton entertainmentScore4Button;
    private ImageButton entertainmentScore3Button;
    private ImageButton entertainmentScore2Button;
    private ImageButton entertainmentScore1Button;
    private ImageButton transportationScore4Button;
    private ImageButton transportationScore3Button;
    private ImageButton transportationScore2Button;
    private ImageButton transportationScore1Button;
    private ImageButton shoppingScore4Button;
    private ImageButton shoppingScore3Button;
    private ImageButton shoppingScore2Button;
    private ImageButton shoppingScore1Button;
    
    /**
     * Only the button that matches each stored value is switched to the checked image; the other
     * buttons are left unchanged. A value outside 1–4 checks nothing in that row. The method
     * dereferences every button, so it must run after the findViewById calls in onCreate.
     */
    private void showScores() {
        // 计划安排
        switch (scores.planScore) {
            case 1:
                planScore1Button.setImageResource(R.drawable.rate_checked);
                break;
            case 2:
                planScore2Button.setImageResource(R.drawable.rate_checked);
                break;
            case 3:
                planScore3Button.setImageResource(R.drawable.rate_checked);
                break;
            case 4:
                planScore4Button.setImageResource(R.drawable.rate_checked);
                break;
        }
        
        // 导游服务
        switch (scores.guideServiceScore) {
            case 1:
                guideScore1Button.setImageResource(R.drawable.rate_checked);
                break;
            case 2:
                guideScore2Button.setImageResource(R.drawable.rate_checked);
                break;
            case 3:
                guideScore3Button.setImageResource(R.drawable.rate_checked);
                break;
            case 4:
                guideScore4Button.setImageResource(R.drawable.rate_checked);
                break;
        }
        
        // 餐饮质量
        switch (scores.foodQualityScore) {
            case 1:
                foodScore1Button.setImageResource(R.drawable.rate_checked);
                break;
            case 2:
                foodScore2Button.setImageResource(R.drawable.rate_checked);
                break;
            case 3:
                foodScore3Button.setImageResource(R.drawable.rate_checked);
                break;
            case 4:
                foodScore4Button.setImageResource(R.drawable.rate_checked);
                break;
        }
        
        // 住宿酒店
        switch (scores.hotelScore) {
            case 1:
                hotelScore1Button.setImageResource(R.drawable.rate_checked);
                break;
            case 2:
                hotelScore2Button.setImageResource(R.drawable.rate_checked);
                break;
            case 3:
                hotelScore3Button.setImageResource(R.drawable.rate_checked);
                break;
            case 4:
                hotelScore4Button.setImageResource(R.drawable.rate_checked);
                break;
        }
        
        // 娱乐活动
        switch (scores.entertainmentScore) {
            case 1:
                entertainmentScore1Button.setImageResource(R.drawable.rate_checked);
                break;
            case 2:
                entertainmentScore2Button.setImageResource(R.drawable.rate_checked);
                break;
            case 3:
                entertainmentScore3Button.setImageResource(R.drawable.rate_checked);
                break;
            case 4:
                entertainmentScore4Button.setImageResource(R.drawable.rate_checked);
                break;
        }
        
        // 交通安排
        switch (scores.transportationScore) {
            case 1:
                transportationScore1Button.setImageResource(R.drawable.rate_checked);
                break;
            case 2:
                transportationScore2Button.setImageResource(R.drawable.rate_checked);
                break;
            case 3:
                transportationScore3Button.setImageResource(R.drawable.rate_checked);
                break;
            case 4:
                transportationScore4Button.setImageResource(R.drawable.rate_checked);
                break;
        }
        
        // 购物情况
        switch (scores.shoppingScore) {
            case 1:
                shoppingScore1Button.setImageResource(R.drawable.rate_checked);
                break;
            case 2:
                shoppingScore2Button.setImageResource(R.drawable.rate_checked);
                break;
            case 3:
                shoppingScore3Button.setImageResource(R.drawable.rate_checked);
                break;
            case 4:
                shoppingScore4Button.setImageResource(R.drawable.rate_checked);
                break;
        }
        
        // Puts the advice from the restored or new Scores into the edit box, so a user who reopens
        // the screen sees the text that was last saved.
        feedbackView.setText(scores.advice);
    }
    
    /**
     * Non-null while a submission is in flight. submitScores does nothing while it is set, and
     * onFinish clears it.
     */
    RequestTask request;
    /**
     * Holds the current progress dialog, so onStart can dismiss an old one and onFinish can close
     * it.
     */
    AlertDialog progressDialog;
    /**
     * Every int score is sent as its decimal string (a planScore of 3 becomes "3"), together with
     * the advice and the AccessToken header from App. If a request already exists, repeated taps
     * on done are ignored until onFinish resets the field.
     */
    private void submitScores() {
        if (request == null) {
            request = RequestTask.create(ApiUrls.TRIP_RATE_URL)
                    .addHeader("AccessToken", app.getAccessToken())
                    .addParam("planScore", String.valueOf(scores.planScore))
                    .addParam("guideServiceScore", String.valueOf(scores.guideServiceScore))
                    .addParam("foodQualityScore", String.valueOf(scores.foodQualityScore))
                    .addParam("hotelScore", String.valueOf(scores.hotelScore))
                    .addParam("entertainmentScore", String.valueOf(scores.entertainmentScore))
                    .addParam("transportationScore", String.valueOf(scores.transportationScore))
                    .addParam("shoppingScore", String.valueOf(scores.shoppingScore))
                    .addParam("advice", scores.advice);
            
            // The request is started here, and all progress, result and error handling happens in
            // the listener callbacks below.
            request.startMultipart(new RequestListener() {
                @Override
                public void onStart(final RequestTask task) {
                    // Any dialog still showing from an earlier attempt is dismissed first, so only
                    // one progress dialog is ever on screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // When the user cancels the dialog, for example with back, the running task is
                    // cancelled too.
                    progressDialog = DialogUtils.showCancelableMessage(activity, "提示", "正在提交评价，请稍后...", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            task.cancelRequest();
                        }
                    });
                }

                @Override
                public void onSuccess(RequestTask t, String data) {
                    Response resp = Response.parse(data);
                    // Nothing is saved unless the helper returns true. In that case the current
                    // scores are written to "rate_scores", which is the same key onCreate reads,
                    // so the next visit starts from the submitted values.
                    if (ResponseHandler.handleResponseWithDialog(activity, resp, true)) {
                        SharedPreferences sp = getSharedPreferences("RUN_TIME", MODE_PRIVATE);
                        // Gson serializes Scores by its field names, and fromJson in onCreate
                        // reads the same shape back.
                        String scoresJson = new com.google.gson.GsonBuilder().create().toJson(scores);
                        // commit writes synchronously, so the preference is stored before
                        // setResult and finish run.
                        sp.edit().putString("rate_scores", scoresJson).commit();
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onFinish(RequestTask t) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Clearing request reopens the guard in submitScores, so a later tap on done
                    // can start a new submission.
                    request = null;
                }

                @Override
                public void onFailure(RequestTask t, String errorMsg) {
                    // On failure the scores are not saved and the activity stays open, so the user
                    // can try done again.
                    ResponseHandler.showError(activity, errorMsg);
                }

                @Override
                public void onCancel(RequestTask t) {
                }
            });
        }
    }
    
    /**
     * Leaves without saving. Choices made on this visit are lost, because scores reach preferences
     * only through a successful submit.
     */
    public void clickCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void clickDone(View v) {
        // Trimming removes leading and trailing spaces, so "  good  " is sent as "good" and a
        // blank box is sent as an empty string.
        scores.advice = feedbackView.getText().toString().trim();
        submitScores();
    }
    
    /**
     * All four buttons are reset first and then only the tapped one is checked, so the row always
     * shows a single selection that matches scores.planScore.
     */
    public void clickPlanScore(View v) {
        planScore1Button.setImageResource(R.drawable.rate_unchecked);
        planScore2Button.setImageResource(R.drawable.rate_unchecked);
        planScore3Button.setImageResource(R.drawable.rate_unchecked);
        planScore4Button.setImageResource(R.drawable.rate_unchecked);
        
        // Starts at 4, so a view whose id matches none of the cases leaves every button unchecked
        // but still stores 4.
        int score = 4;
        switch (v.getId()) {
            case R.id.plan_score_4:
                planScore4Button.setImageResource(R.drawable.rate_checked);
                score = 4;
                break;
            case R.id.plan_score_3:
                planScore3Button.setImageResource(R.drawable.rate_checked);
                score = 3;
                break;
            case R.id.plan_score_2:
                planScore2Button.setImageResource(R.drawable.rate_checked);
                score = 2;
                break;
            case R.id.plan_score_1:
                planScore1Button.setImageResource(R.drawable.rate_checked);
                score = 1;
                break;
        }
        scores.planScore = score;
    }

    /**
     * Works the same way as clickPlanScore for the guide service row and writes the result to
     * guideServiceScore.
     */
    public void clickGuideServiceScore(View v) {
        guideScore1Button.setImageResource(R.drawable.rate_unchecked);
        guideScore2Button.setImageResource(R.drawable.rate_unchecked);
        guideScore3Button.setImageResource(R.drawable.rate_unchecked);
        guideScore4Button.setImageResource(R.drawable.rate_unchecked);
        
        // Defaults to 4 when the id is not one of the four guide service buttons.
        int score = 4;
        switch (v.getId()) {
            case R.id.guide_service_score_4:
                guideScore4Button.setImageResource(R.drawable.rate_checked);
                score = 4;
                break;
            case R.id.guide_service_score_3:
                guideScore3Button.setImageResource(R.drawable.rate_checked);
                score = 3;
                break;
            case R.id.guide_service_score_2:
                guideScore2Button.setImageResource(R.drawable.rate_checked);
                score = 2;
                break;
            case R.id.guide_service_score_1:
                guideScore1Button.setImageResource(R.drawable.rate_checked);
                score = 1;
                break;
        }
        scores.guideServiceScore = score;
    }

    /**
     * Works the same way as clickPlanScore for the food quality row and stores the result in
     * foodQualityScore.
     */
    public void clickFoodQualityScore(View v) {
        foodScore1Button.setImageResource(R.drawable.rate_unchecked);
        foodScore2Button.setImageResource(R.drawable.rate_unchecked);
        foodScore3Button.setImageResource(R.drawable.rate_unchecked);
        foodScore4Button.setImageResource(R.drawable.rate_unchecked);
        
        // Defaults to 4 when the id is not one of the four food quality buttons.
        int score = 4;
        switch (v.getId()) {
            case R.id.food_quality_score_4:
                foodScore4Button.setImageResource(R.drawable.rate_checked);
                score = 4;
                break;
            case R.id.food_quality_score_3:
                foodScore3Button.setImageResource(R.drawable.rate_checked);
                score = 3;
                break;
            case R.id.food_quality_score_2:
                foodScore2Button.setImageResource(R.drawable.rate_checked);
                score = 2;
                break;
            case R.id.food_quality_score_1:
                foodScore1Button.setImageResource(R.drawable.rate_checked);
                score = 1;
                break;
        }
        scores.foodQualityScore = score;
    }

    /**
     * Works the same way as clickPlanScore for the hotel row and writes the result to hotelScore.
     */
    public void clickHotelScore(View v) {
        hotelScore1Button.setImageResource(R.drawable.rate_unchecked);
        hotelScore2Button.setImageResource(R.drawable.rate_unchecked);
        hotelScore3Button.setImageResource(R.drawable.rate_unchecked);
        hotelScore4Button.setImageResource(R.drawable.rate_unchecked);
        
        // Defaults to 4 when the id is not one of the four hotel buttons.
        int score = 4;
        switch (v.getId()) {
            case R.id.hotel_score_4:
                hotelScore4Button.setImageResource(R.drawable.rate_checked);
                score = 4;
                break;
            case R.id.hotel_score_3:
                hotelScore3Button.setImageResource(R.drawable.rate_checked);
                score = 3;
                break;
            case R.id.hotel_score_2:
                hotelScore2Button.setImageResource(R.drawable.rate_checked);
                score = 2;
                break;
            case R.id.hotel_score_1:
                hotelScore1Button.setImageResource(R.drawable.rate_checked);
                score = 1;
                break;
        }
        scores.hotelScore = score;
    }

    /**
     * Works the same way as clickPlanScore for the entertainment row and stores the result in
     * entertainmentScore.
     */
    public void clickEntertainmentScore(View v) {
        entertainmentScore1Button.setImageResource(R.drawable.rate_unchecked);
        entertainmentScore2Button.setImageResource(R.drawable.rate_unchecked);
        entertainmentScore3Button.setImageResource(R.drawable.rate_unchecked);
        entertainmentScore4Button.setImageResource(R.drawable.rate_unchecked);
        
        // Defaults to 4 when the id is not one of the four entertainment buttons.
        int score = 4;
        switch (v.getId()) {
            case R.id.entertainment_score_4:
                entertainmentScore4Button.setImageResource(R.drawable.rate_checked);
                score = 4;
                break;
            case R.id.entertainment_score_3:
                entertainmentScore3Button.setImageResource(R.drawable.rate_checked);
                score = 3;
                break;
            case R.id.entertainment_score_2:
                entertainmentScore2Button.setImageResource(R.drawable.rate_checked);
                score = 2;
                break;
            case R.id.entertainment_score_1:
                entertainmentScore1Button.setImageResource(R.drawable.rate_checked);
                score = 1;
                break;
        }
        scores.entertainmentScore = score;
    }

    /**
     * Works the same way as clickPlanScore for the transportation row and writes the result to
     * transportationScore.
     */
    public void clickTransportationScore(View v) {
        transportationScore1Button.setImageResource(R.drawable.rate_unchecked);
        transportationScore2Button.setImageResource(R.drawable.rate_unchecked);
        transportationScore3Button.setImageResource(R.drawable.rate_unchecked);
        transportationScore4Button.setImageResource(R.drawable.rate_unchecked);
        
        // Defaults to 4 when the id is not one of the four transportation buttons.
        int score = 4;
        switch (v.getId()) {
            case R.id.transportation_score_4:
                transportationScore4Button.setImageResource(R.drawable.rate_checked);
                score = 4;
                break;
            case R.id.transportation_score_3:
                transportationScore3Button.setImageResource(R.drawable.rate_checked);
                score = 3;
                break;
            case R.id.transportation_score_2:
                transportationScore2Button.setImageResource(R.drawable.rate_checked);
                score = 2;
                break;
            case R.id.transportation_score_1:
                transportationScore1Button.setImageResource(R.drawable.rate_checked);
                score = 1;
                break;
        }
        scores.transportationScore = score;
    }

    /**
     * Works the same way as clickPlanScore for the shopping row and stores the result in
     * shoppingScore.
     */
    public void clickShoppingScore(View v) {
        shoppingScore1Button.setImageResource(R.drawable.rate_unchecked);
        shoppingScore2Button.setImageResource(R.drawable.rate_unchecked);
        shoppingScore3Button.setImageResource(R.drawable.rate_unchecked);
        shoppingScore4Button.setImageResource(R.drawable.rate_unchecked);
        
        // Defaults to 4 when the id is not one of the four shopping buttons.
        int score = 4;
        switch (v.getId()) {
            case R.id.shopping_score_4:
                shoppingScore4Button.setImageResource(R.drawable.rate_checked);
                score = 4;
                break;
            case R.id.shopping_score_3:
                shoppingScore3Button.setImageResource(R.drawable.rate_checked);
                score = 3;
                break;
            case R.id.shopping_score_2:
                shoppingScore2Button.setImageResource(R.drawable.rate_checked);
                score = 2;
                break;
            case R.id.shopping_score_1:
                shoppingScore1Button.setImageResource(R.drawable.rate_checked);
                score = 1;
                break;
        }
        scores.shoppingScore = score;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies the access token for submitScores and the trip, guide
        // and driver used for the labels below.
        app = (App) getApplication();
        activity = this;
        
        // The layout must be set before any findViewById call below can return these views.
        setContentView(R.layout.activity_rate);
        
        tripNameView = (TextView) findViewById(R.id.trip_name);
        guideNameView = (TextView) findViewById(R.id.guide_name);
        driverNameView = (TextView) findViewById(R.id.driver_name);
        busIdView = (TextView) findViewById(R.id.bus_id);

        feedbackView = (EditText) findViewById(R.id.feedback);
        
        planScore4Button = (ImageButton) findViewById(R.id.plan_score_4);
        planScore3Button = (ImageButton) findViewById(R.id.plan_score_3);
        planScore2Button = (ImageButton) findViewById(R.id.plan_score_2);
        planScore1Button = (ImageButton) findViewById(R.id.plan_score_1);
        guideScore4Button = (ImageButton) findViewById(R.id.guide_service_score_4);
        guideScore3Button = (ImageButton) findViewById(R.id.guide_service_score_3);
        guideScore2Button = (ImageButton) findViewById(R.id.guide_service_score_2);
        guideScore1Button = (ImageButton) findViewById(R.id.guide_service_score_1);
        foodScore4Button = (ImageButton) findViewById(R.id.food_quality_score_4);
        foodScore3Button = (ImageButton) findViewById(R.id.food_quality_score_3);
        foodScore2Button = (ImageButton) findViewById(R.id.food_quality_score_2);
        foodScore1Button = (ImageButton) findViewById(R.id.food_quality_score_1);
        hotelScore4Button = (ImageButton) findViewById(R.id.hotel_score_4);
        hotelScore3Button = (ImageButton) findViewById(R.id.hotel_score_3);
        hotelScore2Button = (ImageButton) findViewById(R.id.hotel_score_2);
        hotelScore1Button = (ImageButton) findViewById(R.id.hotel_score_1);
        entertainmentScore4Button = (ImageButton) findViewById(R.id.entertainment_score_4);
        entertainmentScore3Button = (ImageButton) findViewById(R.id.entertainment_score_3);
        entertainmentScore2Button = (ImageButton) findViewById(R.id.entertainment_score_2);
        entertainmentScore1Button = (ImageButton) findViewById(R.id.entertainment_score_1);
        transportationScore4Button = (ImageButton) findViewById(R.id.transportation_score_4);
        transportationScore3Button = (ImageButton) findViewById(R.id.transportation_score_3);
        transportationScore2Button = (ImageButton) findViewById(R.id.transportation_score_2);
        transportationScore1Button = (ImageButton) findViewById(R.id.transportation_score_1);
        shoppingScore4Button = (ImageButton) findViewById(R.id.shopping_score_4);
        shoppingScore3Button = (ImageButton) findViewById(R.id.shopping_score_3);
        shoppingScore2Button = (ImageButton) findViewById(R.id.shopping_score_2);
        shoppingScore1Button = (ImageButton) findViewById(R.id.shopping_score_1);
        
        // These are the same preferences name and key that the success callback writes. A missing
        // or empty string gives a fresh Scores object.
        SharedPreferences sp = getSharedPreferences("RUN_TIME", MODE_PRIVATE);
        String scoresJson = sp.getString("rate_scores", null);
        if (TextUtils.isEmpty(scoresJson)) {
            scores = new Scores();
        } else {
            scores = new com.google.gson.GsonBuilder().create().fromJson(scoresJson, Scores.class);
            // If Gson yields null, a fresh Scores object is used instead, so scores is never null
            // after onCreate.
            if (scores == null) {
                scores = new Scores();
            }
        }
        
        // This call must come after scores is set and every button is bound, because showScores
        // reads both.
        showScores();
        
        Trip trip = app.getTrip();
        Member guide = app.getGuide();
        Member driver = app.getDriver();
        // Shows a fallback label when the trip is missing or its name is empty.
        if (trip != null && !TextUtils.isEmpty(trip.name)) {
            tripNameView.setText(trip.name);
        } else {
            tripNameView.setText("暂无旅途信息");
        }
        
        // The guide label falls back when there is no guide or the guide's name is empty.
        if (guide != null && !TextUtils.isEmpty(guide.name)) {
            guideNameView.setText("导游：" + guide.name);
        } else {
            guideNameView.setText("导游：暂无信息");
        }

        // The driver label follows the same fallback rule as the guide label.
        if (driver != null && !TextUtils.isEmpty(driver.name)) {
            driverNameView.setText("司机：" + driver.name);
        } else {
            driverNameView.setText("司机：暂无信息");
        }

        // The vehicle number comes from the trip, so a null trip also shows the fallback label.
        if (trip != null && !TextUtils.isEmpty(trip.vehicleNumber)) {
            busIdView.setText("车牌：" + trip.vehicleNumber);
        } else {
            busIdView.setText("车牌：暂无信息");
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume; both calls use the same page name so they
        // pair up.
        MobclickAgent.onPageEnd("评分界面");
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page and session; onPause ends them with the matching page name.
        MobclickAgent.onPageStart("评分界面");
        MobclickAgent.onResume(this);
    }
}
