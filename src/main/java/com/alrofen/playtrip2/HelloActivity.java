package com.alrofen.playtrip2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome pages shown on the first launch; the last page's button closes them.
 */
public class HelloActivity extends Activity {

	List<View> pages = new ArrayList<View>();

	public void clickClose(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello);

		String[] words = { "欢迎使用", "旅途通知", "成员聊天", "行程安排" };
		for (String word : words) {
			View page = getLayoutInflater().inflate(R.layout.hello_page, null);
			((TextView) page.findViewById(R.id.hello_text)).setText(word);
			pages.add(page);
		}
		pages.get(pages.size() - 1).findViewById(R.id.hello_close).setVisibility(View.VISIBLE);

		((ViewPager) findViewById(R.id.pager)).setAdapter(new ViewPagerAdapter(this, pages));
	}
}
