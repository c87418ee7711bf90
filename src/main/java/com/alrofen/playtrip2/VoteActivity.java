/*
 * Lets a visitor vote on a task with two to four options and shows how many members chose each
 * one. onCreate checks the "task" extra, fills the option rows and calls loadMembers. On success,
 * that request stores the member list in the app and calls loadFeedback. The feedback is then
 * matched to members by showResults and turned into per-option counts and progress bars. clickItem
 * keeps one radio checked. clickDone sends the chosen option text in a multipart request and
 * finishes with RESULT_OK on a handled success. Each request field is non-null only while its
 * request runs, which blocks duplicate requests.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.bean.Task;
import com.alrofen.playtrip2.bean.TaskFeedback;
import com.alrofen.playtrip2.bean.TaskGroupedMember;
import com.alrofen.playtrip2.bean.TaskMember;
import com.alrofen.playtrip2.bean.VoteOption;
import com.alrofen.playtrip2.network.RequestListener;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.MembersResponse;
import com.alrofen.playtrip2.network.parser.Response;
import com.alrofen.playtrip2.network.parser.TaskFeedbackResponse;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.MemberGrouper;
import com.alrofen.playtrip2.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class VoteActivity extends Activity{

	App app;
	private Task task;
	
	private TextView descText;
	private TextView timeText;
	private View option3Layout;
	private View option4Layout;
	
	private RadioButton option1Radio;
	private RadioButton option2Radio;
	private RadioButton option3Radio;
	private RadioButton option4Radio;
	
	Activity activity;
	
	RequestTask membersRequest;
	AlertDialog progressDialog;
	
	private View option1ProgressLayout;
	private View option2ProgressLayout;
	private View option3ProgressLayout;
	private View option4ProgressLayout;
	
	private ProgressBar progress1;
	private ProgressBar progress2;
	private ProgressBar progress3;
	private ProgressBar progress4;
	
	private TextView count1;
	private TextView count2;
	private TextView count3;
	private TextView count4;

	/**
	 * Builds one TaskMember per feedback entry, carrying its read flag and chosen option and
	 * linking the member with the same userId; if none matches, that link stays null. The list is
	 * grouped by MemberGrouper with the task's options, and group n is shown in row n+1. A group
	 * of 3 sets the count text to 3人 and the bar to 3 out of the member count set in onCreate.
	 */
	final void showResults(List<TaskFeedback> feedbacks){
		List<Member> members = app.getMembers();
		ArrayList<TaskMember> results = new ArrayList<TaskMember>();
		for(TaskFeedback feedback:feedbacks){
			TaskMember member = new TaskMember();
			member.readed = feedback.readed;
			member.voteGroup = feedback.option;
			for(Member mb:members){
				// The first matching member is taken and the search stops there.
				if(feedback.userId == mb.userId){
					member.member = mb;
					break;
				}
			}
			results.add(member);
		}
		
		List<TaskGroupedMember> groups = MemberGrouper.groupByVote(results, activity, task.options);
		VoteOption[] options = task.options;
		
		// Groups 0 and 1 are read unconditionally because onCreate rejects tasks with fewer than
		// two options. Groups 2 and 3 are read only when the task has that many options.
		int size = groups.get(0).members.size();
		count1.setText(size + "人");
		progress1.setProgress(size);

		size = groups.get(1).members.size();
		count2.setText(size + "人");
		progress2.setProgress(size);
		
		if(options.length>2){
			size = groups.get(2).members.size();
			count3.setText(size + "人");
			progress3.setProgress(size);
		}
		
		if(options.length>3){
			size = groups.get(3).members.size();
			count4.setText(size + "人");
			progress4.setProgress(size);
		}
	}
	
	RequestTask feedbackRequest;
	
	/**
	 * Called from the members request's success, so the app's member list is fresh when
	 * showResults matches feedback against it. With no network the screen closes.
	 */
	final void loadFeedback(){
		if (!CommonUtils.isNetworkConnected(activity)) {
			DialogUtils.showToast(this, "无网络链接", Toast.LENGTH_SHORT);
			finish();
			return;
		}

		// A non-null field means a fetch is running; onFinish clears it so a later load can start.
		if (feedbackRequest == null) {
			feedbackRequest = RequestTask
					.create(ApiUrls.TASK_PARTICIPANTS_URL.replace("#taskId#", String.valueOf(task.taskId)))
					.addHeader("AccessToken", app.getAccessToken());
			feedbackRequest.start(new RequestListener() {
				@Override
				public void onStart(RequestTask request) {
				}

				@Override
				public void onSuccess(RequestTask request, String content) {
					TaskFeedbackResponse response = TaskFeedbackResponse.parseFeedback(content);
					if(ResponseHandler.handleResponseWithDialog(activity, response, true)){
						showResults(response.items);
					}
				}

				@Override
				public void onFinish(RequestTask request) {
					// Closes the progress dialog opened by the members request, which leaves it
					// showing on success so one dialog covers both requests.
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					feedbackRequest = null;
				}

				// Failure and cancel both close the screen, since no results can be shown.
				@Override
				public void onFailure(RequestTask request, String content) {
					ResponseHandler.showError(activity, content);
					finish();
				}

				@Override
				public void onCancel(RequestTask request) {
					finish();
				}
			});
		}
	}
	
	
	/**
	 * First of the two chained requests. The progress dialog it opens can be cancelled by the
	 * user, which cancels the request and finishes the activity through onCancel.
	 */
	private void loadMembers() {
		if (!CommonUtils.isNetworkConnected(activity)) {
			DialogUtils.showToast(this, "无网络链接", Toast.LENGTH_SHORT);
			finish();
			return;
		}

		if (membersRequest == null) {
			membersRequest = RequestTask.create(ApiUrls.TRIP_MEMBER_URL).addHeader("accessToken",
					app.getAccessToken());
			membersRequest.start(new RequestListener() {
				@Override
				public void onStart(final RequestTask request) {
					progressDialog = DialogUtils.showCancelableMessage(activity, "提示", "正在获取数据，请稍后...",
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									request.cancelRequest();
								}
							});
				}

				@Override
				public void onSuccess(RequestTask request, String content) {
					MembersResponse response = MembersResponse.parseMembers(content);
					// Member data is stored before the feedback is fetched, because showResults
					// reads app.getMembers().
					app.updateMembers(response.members,response.groups);
					loadFeedback();
				}

				@Override
				public void onFinish(RequestTask request) {
					// Only the field is cleared here; the dialog stays open until the feedback
					// request finishes.
					membersRequest = null;
				}

				@Override
				public void onFailure(RequestTask request, String content) {
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					ResponseHandler.showError(activity, content);
					finish();
				}

				@Override
				public void onCancel(RequestTask request) {
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					finish();
				}
			});
		}
	}


	public void clickBack(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
	

	private String selectedOption;
	
	AlertDialog submitDialog;
	RequestTask submitRequest;
	
	/**
	 * Posts the chosen option text as the "extra" parameter to the task's read URL. A pending
	 * submit makes further taps do nothing until onFinish clears the field.
	 */
	private void submitVote(){
		if (submitRequest == null) {
			submitRequest = RequestTask
					.create(ApiUrls.TASK_READ_URL.replace("#taskId#", String.valueOf(task.taskId)))
					.addHeader("AccessToken", app.getAccessToken())
					.addParam("extra", selectedOption);
			
			submitRequest.startMultipart(new RequestListener() {
				@Override
				public void onStart(final RequestTask request) {
					// Any earlier submit dialog is closed first so only one is on screen.
					if(submitDialog != null && submitDialog.isShowing()){
						submitDialog.dismiss();
					}
					submitDialog = DialogUtils.showCancelableMessage(activity, "提示", "正在提交，请稍后...",
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									request.cancelRequest();
								}
							});
				}

			
				@Override
				public void onSuccess(RequestTask request, String content) {
					Response res = Response.parse(content);
					// Only a handled success returns RESULT_OK and closes the screen. Otherwise
					// the screen stays open and the user can submit again.
					if(ResponseHandler.handleResponseWithDialog(activity, res, true)){
						setResult(RESULT_OK);
						finish();
					}
				}

				@Override
				public void onFinish(RequestTask request) {
					if(submitDialog != null && submitDialog.isShowing()){
						submitDialog.dismiss();
					}
					submitRequest = null;
				}

				@Override
				public void onFailure(RequestTask request, String content) {
					// Unlike the two loads, a failed submit leaves the screen open.
					ResponseHandler.showError(activity, content);
				}

				@Override
				public void onCancel(RequestTask request) {
				}
			});
		}
	}
	
	public void clickDone(View view){
		// Maps the first checked radio, in order 1 to 4, to the option text at the same index.
		// With none checked, the user is asked to pick one first.
		if(option1Radio.isChecked()){
			selectedOption = task.options[0].option;
		}else if(option2Radio.isChecked()){
			selectedOption = task.options[1].option;
		}else if(option3Radio.isChecked()){
			selectedOption = task.options[2].option;
		}else if(option4Radio.isChecked()){
			selectedOption = task.options[3].option;
		}else{
			selectedOption = null;
		}
		
		if(selectedOption == null){
			DialogUtils.showMessage(activity, "提示", "请先选择投票项");
		}else{
			submitVote();
		}
	}
	
	public void clickItem(View view){
		// All four radios are unchecked by hand, then only the tapped row's radio is checked, so
		// at most one stays selected. A view id outside the four rows leaves none checked.
		option1Radio.setChecked(false);
		option2Radio.setChecked(false);
		option3Radio.setChecked(false);
		option4Radio.setChecked(false);
		
		switch(view.getId()){
		case R.id.op1_view:
			option1Radio.setChecked(true);
			break;
		case R.id.op2_view:
			option2Radio.setChecked(true);
			break;
		case R.id.op3_view:
			option3Radio.setChecked(true);
			break;
		case R.id.op4_view:
			option4Radio.setChecked(true);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App) getApplication();
		activity = this;
		task = getIntent().getParcelableExtra("task");
		if(task == null){
			DialogUtils.showToastReplacing(activity, "无效的通知信息", Toast.LENGTH_SHORT, true);
			finish();
			return;
		}
		
		// Options 0 and 1 are indexed below without further checks, so a task with fewer options
		// closes here.
		if(task.options == null || task.options.length < 2){
			DialogUtils.showToastReplacing(activity, "无效的选择项", Toast.LENGTH_SHORT, true);
			finish();
			return;
		}
		
		setContentView(R.layout.activity_vote);
		
		descText = (TextView) findViewById(R.id.desc);
		timeText = (TextView) findViewById(R.id.time);
		
		option3Layout = findViewById(R.id.op3_view);
		option4Layout = findViewById(R.id.op4_view);
		
		option1Radio = (RadioButton) findViewById(R.id.op1);
		option2Radio = (RadioButton) findViewById(R.id.op2);
		option3Radio = (RadioButton) findViewById(R.id.op3);
		option4Radio = (RadioButton) findViewById(R.id.op4);
		
		option1ProgressLayout = findViewById(R.id.op1_pro_view);
		option2ProgressLayout = findViewById(R.id.op2_pro_view);
		option3ProgressLayout = findViewById(R.id.op3_pro_view);
		option4ProgressLayout = findViewById(R.id.op4_pro_view);
		
		progress1 = (ProgressBar) findViewById(R.id.op1_progress);
		progress2 = (ProgressBar) findViewById(R.id.op2_progress);
		progress3 = (ProgressBar) findViewById(R.id.op3_progress);
		progress4 = (ProgressBar) findViewById(R.id.op4_progress);
		
		count1 = (TextView) findViewById(R.id.op1_count);
		count2 = (TextView) findViewById(R.id.op2_count);
		count3 = (TextView) findViewById(R.id.op3_count);
		count4 = (TextView) findViewById(R.id.op4_count);

		//显示投票的进度以及人数
		int memberCount = app.getMemberCount();
		progress1.setMax(memberCount);
		progress2.setMax(memberCount);
		progress3.setMax(memberCount);
		progress4.setMax(memberCount);
		
		// Options 0 and 1 exist, as checked above.
		option1Radio.setText(task.options[0].option);
		option2Radio.setText(task.options[1].option);
		descText.setText(task.desc);
		timeText.setText(CommonUtils.formatDateTime(task.createTime));
		
		// A stored result is used to pre-check the radio whose option text equals it, showing the
		// earlier vote. With no result, nothing is checked.
		String result = task.result == null ? null:task.result.result;
		if(!TextUtils.isEmpty(result)){
			if(result.equals(task.options[0].option)){
				option1Radio.setChecked(true);
			}else if(result.equals(task.options[1].option)){
				option2Radio.setChecked(true);
			}
		}
		
		// Rows 3 and 4 are shown and filled only when the task has that many options, and hidden
		// otherwise.
		if(task.options.length > 2){
			option3Radio.setText(task.options[2].option);
			option3Layout.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(result) && result.equals(task.options[2].option)){
				option3Radio.setChecked(true);
			}
		}else{
			option3Layout.setVisibility(View.GONE);
		}
		
		if(task.options.length > 3){
			option4Radio.setText(task.options[3].option);
			option4Layout.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(result) && result.equals(task.options[3].option)){
				option4Radio.setChecked(true);
			}
		}else{
			option4Layout.setVisibility(View.GONE);
		}
		
		// Starts the members-then-feedback chain that fills the counts and bars.
		loadMembers();
	}
	
	
    @Override  
    protected void onPause() {  
        super.onPause();  
        // Page tracking is paired with the page start in onResume, under the same page name.
        MobclickAgent.onPageEnd("游客投票界面"); 
        MobclickAgent.onPause(this);
    }  
	

	@Override  
	protected void onResume() {  
	    super.onResume();  
	    MobclickAgent.onPageStart("游客投票界面"); 
	    MobclickAgent.onResume(this);
	} 
	
}
