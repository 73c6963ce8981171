/*
 * Shows the text passed as the "content" extra and, when that text holds a web address, a bold
 * tappable link that opens it in a browser. Text that splits into exactly six CRLF-separated parts
 * is reformatted as five labelled lines; any other text is shown as is. The link is searched for
 * in the untouched text, so a URL in the sixth part, which the labelled form drops, is still
 * found.
 */
package cn.solletra.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示信息的详情
 * 
 */
public class DisplayContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.display);
		titleId = R.string.content;
		super.onCreate(savedInstanceState);

		btnRight.setVisibility(View.GONE);
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");

		String sourceContent = content;

		TextView contentTitleTxtView = (TextView) findViewById(R.id.content_id);
		setTextStyle(contentTitleTxtView, "基本信息", 20);

		TextView contentTxtView = (TextView) findViewById(R.id.content);

		// With parts a to f, the output is five labelled lines a to e, the last without a trailing
		// CRLF, and f is left out.
		String[] items = content.split("\r\n");
		// 如果为六个返回
		if (items.length == 6) {
			StringBuilder sb = new StringBuilder();
			for (int count = 0; count < 5; count++) {
				String item = items[count];
				switch (count) {
				case 0:
					sb.append("品种：" + item + "\r\n");
					break;
				case 1:
					sb.append("类型：" + item + "\r\n");
					break;
				case 2:
					sb.append("检测结果：" + item + "\r\n");
					break;
				case 3:
					sb.append("种植基地：" + item + "\r\n");
					break;
				case 4:
					sb.append("生产日期：" + item);
					break;
				}
			}
			content = sb.toString();
		}

		setTextStyle(contentTxtView, content, 15f);

		// Matches a run of letters, then ://, then everything up to the first whitespace; only the
		// first match is used.
		String regex = "[a-zA-z]+://[^\\s]*"; // 正则表达式提取字符串中的URL

		Pattern pattern = Pattern.compile(regex);
		// 查找连接
		Matcher m = pattern.matcher(sourceContent);

		if (m.find()) {
			TextView tipsTxtView = (TextView) findViewById(R.id.tips);
			setTextStyle(tipsTxtView, "网址信息", 20);
			TextView urlTxtView = (TextView) findViewById(R.id.url);

			// The tip and URL views appear only when a URL was found.
			tipsTxtView.setVisibility(View.VISIBLE);
			urlTxtView.setVisibility(View.VISIBLE);
			final String urlTxt = sourceContent.substring(m.start(), m.end());
			SpannableString ss = new SpannableString(urlTxt);// 对输入的文字的处理
			ss.setSpan(new StyleSpan(Typeface.BOLD), 0, urlTxt.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new URLSpan(urlTxt), 0, urlTxt.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			urlTxtView.setText(ss);
			// A tap opens the URL with ACTION_VIEW, and the extra tags the intent with this app's
			// package for the browser.
			urlTxtView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(urlTxt);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra(Browser.EXTRA_APPLICATION_ID,
							getPackageName());
					startActivity(intent);

				}
			});

		}

	}

	/**
	 * Left empty, so clicks routed to this handler do nothing on this screen.
	 */
	@Override
	protected void onClickHandler(View v) {

	}

}
