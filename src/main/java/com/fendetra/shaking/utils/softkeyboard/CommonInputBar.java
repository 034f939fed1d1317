/*
 * Builds and drives a text input bar with an emoji panel that takes the keyboard's place.
 * initChatInputBar must run first, because it finds or inflates the bar and the panel, builds the
 * emoji pages and wires the send, text and emoji buttons, and every other public method uses the
 * views it sets. A layout listener from checkKeyboardHeight measures the keyboard so the panel can
 * take the same height. That listener shares the softKeyboardShowing flag with the show and hide
 * helpers. Emoji travel as bracketed name tokens in plain text, and getReceivedStr, insertEmoji
 * and deleteLastInput all read them through EMOJI_PATTERN and the lazily built name-to-id map.
 */
package com.fendetra.shaking.utils.softkeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.adapter.EmojiAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 带表情的输入栏 (comment list and chat).<br>
 * 
 * The bar is taken from the root view when the layout already holds chat_input_bar, otherwise
 * common_input_bar_layout is inflated and added at the bottom of the root. Emoji are written into
 * the text as "[e101]" tokens and shown as images (getReceivedStr).
 */
public class CommonInputBar {

	/** 每页表情数, the last cell of a page is the delete key */
	private static final int EMOJI_PAGE_SIZE = 20;
	/**
	 * Seven columns fit the 21 cells of a full page (20 emoji plus delete) in exactly three rows.
	 */
	private static final int EMOJI_COLUMNS = 7;
	/**
	 * The name the grid listener gets for the delete key; it is checked before any lookup, so it
	 * never reaches insertEmoji.
	 */
	private static final String EMOJI_DELETE_NAME = "chat_emoji_delete";
	/**
	 * Group 1 is the name inside the brackets and the key into emojiNameToId; only "e" followed by
	 * exactly three digits matches, so "[e12]" stays plain text.
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[(e\\d{3})\\]");

	/**
	 * This order sets the order of the emoji on the pages; 60 entries at 20 per page give three
	 * pages.
	 */
	private static final int[] EMOJI_IDS = {
			R.drawable.e101, R.drawable.e102, R.drawable.e103, R.drawable.e104, R.drawable.e105, R.drawable.e106,
			R.drawable.e107, R.drawable.e108, R.drawable.e109, R.drawable.e110, R.drawable.e111, R.drawable.e112,
			R.drawable.e113, R.drawable.e114, R.drawable.e115, R.drawable.e116, R.drawable.e117, R.drawable.e118,
			R.drawable.e119, R.drawable.e120, R.drawable.e121, R.drawable.e122, R.drawable.e123, R.drawable.e124,
			R.drawable.e125, R.drawable.e126, R.drawable.e127, R.drawable.e128, R.drawable.e129, R.drawable.e130,
			R.drawable.e131, R.drawable.e132, R.drawable.e133, R.drawable.e134, R.drawable.e135, R.drawable.e136,
			R.drawable.e137, R.drawable.e138, R.drawable.e139, R.drawable.e140, R.drawable.e141, R.drawable.e142,
			R.drawable.e143, R.drawable.e144, R.drawable.e145, R.drawable.e146, R.drawable.e147, R.drawable.e148,
			R.drawable.e149, R.drawable.e150, R.drawable.e151, R.drawable.e152, R.drawable.e153, R.drawable.e154,
			R.drawable.e155, R.drawable.e156, R.drawable.e157, R.drawable.e158, R.drawable.e159, R.drawable.e160
	};

	private Activity activity;
	private LayoutInflater inflater;
	private LinearLayout rootView;
	private CommonInputBarDelegate delegate;

	private View chatInputBar;
	private EditText msgContentEdit;
	private ImageButton buttonEmoji;
	private Button buttonSend;
	private View emojiLayout;
	private ViewPager emojiPager;
	private LinearLayout emojiIndicator;

	private HashMap<String, Integer> emojiNameToId;
	/**
	 * Set by the layout listener and also directly by showSoftInput and hideSoftInput, so the flag
	 * changes at once rather than on the next layout pass.
	 */
	private boolean softKeyboardShowing = false;
	/**
	 * The last measured keyboard height in pixels; 0 means nothing has been measured yet, and the
	 * value is kept after the keyboard closes.
	 */
	private int keyboardHeight = 0;
	/**
	 * Non-null once checkKeyboardHeight has registered it, which stops a second call from adding
	 * another listener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

	/**
	 * Callbacks into the hosting screen. getCurrentFocusView feeds hideSoftInput, sendMessage gets
	 * non-blank text, listViewItemClickCallBack runs before the keyboard opens for a row, and the
	 * two End methods run after init and after the text listener is set.
	 */
	public interface CommonInputBarDelegate {
		View getCurrentFocusView();

		void sendMessage(String msgContent);

		void listViewItemClickCallBack(int listViewPosition);

		void initChatInputBarEnd();

		void setInputBoxClickListenerEnd();
	}

	/**
	 * Only stores its arguments; no view is found or created until initChatInputBar runs.
	 */
	public CommonInputBar(Activity activity, LayoutInflater inflater,
			LinearLayout rootView, CommonInputBarDelegate delegate) {
		this.activity = activity;
		this.inflater = inflater;
		this.rootView = rootView;
		this.delegate = delegate;
	}

	/**
	 * 监听根布局高度变化, to know whether the soft keyboard is up and how tall it is (the emoji
	 * panel takes the same height).
	 */
	public void checkKeyboardHeight() {
		if (keyboardListener != null) {
			return;
		}
		keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getRootView().getHeight();
				// The root height minus the bottom of the visible frame; for example, a 1920 px
				// root whose frame ends at 1100 gives 820.
				int heightDiff = screenHeight - r.bottom;
				// Gaps up to 100 dp (300 px at density 3) count as system bars, not a keyboard, so
				// the 820 px example counts as an open keyboard.
				if (heightDiff > dip(100)) {
					softKeyboardShowing = true;
					// The panel is resized only when the measured height changes, not on every
					// layout pass.
					if (keyboardHeight != heightDiff) {
						keyboardHeight = heightDiff;
						applyEmojiLayoutHeight();
					}
				} else {
					// keyboardHeight is left unchanged here, so the panel keeps the size of the
					// last keyboard.
					softKeyboardShowing = false;
				}
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
	}

	/** 输入框或者表情面板是否打开 */
	public boolean isSoftkeyBoardShowing() {
		return softKeyboardShowing || isEmojiLayoutShowing();
	}

	/** 关闭软键盘和表情面板 */
	public void closeSoftInput() {
		hideEmojiLayout();
		hideSoftInput();
	}

	/** 初始化输入栏 */
	public void initChatInputBar() {
		// Lookups and wiring happen only on the first call; later calls go straight to the
		// delegate callback.
		if (chatInputBar == null) {
			// A chat_input_bar already in the layout is reused; otherwise one is inflated with
			// rootView only for its layout params and then appended at the end.
			chatInputBar = rootView.findViewById(R.id.chat_input_bar);
			if (chatInputBar == null) {
				chatInputBar = inflater.inflate(R.layout.common_input_bar_layout, rootView, false);
				rootView.addView(chatInputBar);
			}
			msgContentEdit = (EditText) chatInputBar.findViewById(R.id.msg_content_edit);
			buttonEmoji = (ImageButton) chatInputBar.findViewById(R.id.msg_emoji_btn);
			buttonSend = (Button) chatInputBar.findViewById(R.id.msg_send_btn);

			emojiLayout = rootView.findViewById(R.id.emoji_layout);
			if (emojiLayout == null) {
				// The panel goes inside footer_for_emoticons when the layout has one, otherwise at
				// the end of the root.
				ViewGroup footer = (ViewGroup) rootView.findViewById(R.id.footer_for_emoticons);
				ViewGroup parent = footer != null ? footer : rootView;
				emojiLayout = inflater.inflate(R.layout.common_emoji_layout, parent, false);
				parent.addView(emojiLayout);
			}
			emojiLayout.setVisibility(View.GONE);
			// This must follow the emojiLayout lookup because it finds the pager and the indicator
			// inside that panel.
			initEmojiPages();

			buttonSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = msgContentEdit.getText().toString();
					// Blank or whitespace-only text is not sent; any other text goes out
					// untrimmed, and the field is not cleared here.
					if (msg.trim().length() > 0 && delegate != null) {
						delegate.sendMessage(msg);
					}
				}
			});
			// Both of these use msgContentEdit and buttonEmoji, so they run after the lookups
			// above.
			enableMsgContentEditClick();
			enableButtonEmoji();
		}
		if (delegate != null) {
			delegate.initChatInputBarEnd();
		}
	}

	public void showChatInputBar() {
		if (chatInputBar != null) {
			chatInputBar.setVisibility(View.VISIBLE);
		}
	}

	/** 触摸列表时收起键盘和表情 */
	public void setSoftInputListener(ListView listView) {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first touch of a gesture closes the input; returning false leaves the
				// event to the list, so scrolling and row clicks still work.
				if (event.getAction() == MotionEvent.ACTION_DOWN && isSoftkeyBoardShowing()) {
					closeSoftInput();
				}
				return false;
			}
		});
	}

	/**
	 * A tap on a list row: closes the keyboard when it is open, otherwise opens it for a reply to
	 * that row.
	 */
	public void hideOrShowSoftkeyBoard(int listPosition) {
		if (isSoftkeyBoardShowing()) {
			closeSoftInput();
		} else {
			if (delegate != null) {
				// The delegate learns the row before the keyboard opens.
				delegate.listViewItemClickCallBack(listPosition);
			}
			showSoftInput();
		}
	}

	/** 把文本中的表情标记换成图片 */
	public CharSequence getReceivedStr(String str) {
		if (str == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(str);
		Matcher matcher = EMOJI_PATTERN.matcher(str);
		while (matcher.find()) {
			// A token whose name is not in EMOJI_IDS keeps its text; in "hi[e101]" the image span
			// would cover characters 2 to 8.
			Integer resId = getEmojiNameToId().get(matcher.group(1));
			if (resId != null) {
				spannable.setSpan(new ImageSpan(getEmojiDrawable(resId), ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public EditText getMsgContentEdit() {
		return msgContentEdit;
	}

	public View getButtonEmoji() {
		return buttonEmoji;
	}

	/** 点击输入框: 收起表情, 打开键盘 */
	public void enableMsgContentEditClick() {
		// msgContentEdit is null until initChatInputBar has run, so this needs that call first.
		msgContentEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEmojiLayout();
				showSoftInput();
			}
		});
		if (delegate != null) {
			delegate.setInputBoxClickListenerEnd();
		}
	}

	/** 表情按钮: 在表情面板和键盘之间切换 */
	public void enableButtonEmoji() {
		buttonEmoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch hides one view before showing the other, so the keyboard and the
				// panel are never up together.
				if (isEmojiLayoutShowing()) {
					hideEmojiLayout();
					showSoftInput();
				} else {
					hideSoftInput();
					showEmojiLayout();
				}
			}
		});
	}

	// ---------------------------------------------------------------------------

	private boolean isEmojiLayoutShowing() {
		return emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE;
	}

	private void showEmojiLayout() {
		if (emojiLayout != null) {
			// The panel takes the measured keyboard height before it appears; with nothing
			// measured it keeps its layout height.
			applyEmojiLayoutHeight();
			emojiLayout.setVisibility(View.VISIBLE);
			buttonEmoji.setImageResource(R.drawable.chat_keyboard_icon);
		}
	}

	private void hideEmojiLayout() {
		// This acts only when the panel is not already gone, so the icon is reset only on a real
		// change.
		if (emojiLayout != null && emojiLayout.getVisibility() != View.GONE) {
			emojiLayout.setVisibility(View.GONE);
			buttonEmoji.setImageResource(R.drawable.yoyo_chat_emoji);
		}
	}

	private void applyEmojiLayoutHeight() {
		if (emojiLayout != null && keyboardHeight > 0) {
			ViewGroup.LayoutParams lp = emojiLayout.getLayoutParams();
			// lp is null while the panel has no parent; the params are set again only when the
			// height differs.
			if (lp != null && lp.height != keyboardHeight) {
				lp.height = keyboardHeight;
				emojiLayout.setLayoutParams(lp);
			}
		}
	}

	private void showSoftInput() {
		if (msgContentEdit == null) {
			return;
		}
		// Focus comes first because the input method shows a keyboard only for the focused view.
		msgContentEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(msgContentEdit, InputMethodManager.SHOW_IMPLICIT);
		softKeyboardShowing = true;
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the view the screen reports as focused, or else from the
		// text field; if both are null nothing is hidden, but the flag is still cleared.
		View focus = delegate != null ? delegate.getCurrentFocusView() : null;
		if (focus == null) {
			focus = msgContentEdit;
		}
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		softKeyboardShowing = false;
	}

	private HashMap<String, Integer> getEmojiNameToId() {
		if (emojiNameToId == null) {
			emojiNameToId = new HashMap<String, Integer>();
			for (int id : EMOJI_IDS) {
				// The keys are the drawables' resource entry names, the same names written inside
				// the bracket tokens.
				emojiNameToId.put(activity.getResources().getResourceEntryName(id), id);
			}
		}
		return emojiNameToId;
	}

	private Drawable getEmojiDrawable(int resId) {
		Drawable d = activity.getResources().getDrawable(resId);
		// ImageSpan draws within the drawable's bounds, so each emoji is given a 20 dp square, for
		// example 60 px at density 3.
		int size = dip(20);
		d.setBounds(0, 0, size, size);
		return d;
	}

	private int dip(int value) {
		// The result is truncated to an int: 6 dp at density 1.5 gives 9 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				activity.getResources().getDisplayMetrics());
	}

	/** 表情分页, 每页 EMOJI_PAGE_SIZE 个表情加一个删除键 */
	private void initEmojiPages() {
		emojiPager = (ViewPager) emojiLayout.findViewById(R.id.pager_one);
		emojiIndicator = (LinearLayout) emojiLayout.findViewById(R.id.indicator_one);
		final ArrayList<View> pages = new ArrayList<View>();
		EmojiAdapter.OnItemImageViewCheckedListener listener = new EmojiAdapter.OnItemImageViewCheckedListener() {
			@Override
			public void OnItemImageViewChecked(String str) {
				if (EMOJI_DELETE_NAME.equals(str)) {
					deleteLastInput();
				} else {
					insertEmoji(str);
				}
			}
		};
		// Each page takes up to 20 ids: 60 ids give the ranges 0–19, 20–39 and 40–59, and a
		// shorter list would leave a smaller last page.
		for (int start = 0; start < EMOJI_IDS.length; start += EMOJI_PAGE_SIZE) {
			int end = Math.min(start + EMOJI_PAGE_SIZE, EMOJI_IDS.length);
			// One cell more than the emoji, so the delete key is always the last cell; a full page
			// has 21 entries.
			int[] data = new int[end - start + 1];
			System.arraycopy(EMOJI_IDS, start, data, 0, end - start);
			data[data.length - 1] = R.drawable.chat_emoji_delete;
			View page = inflater.inflate(R.layout.activity_layout_emoji_page, emojiPager, false);
			GridView grid = (GridView) page.findViewById(R.id.gv_emoji);
			grid.setNumColumns(EMOJI_COLUMNS);
			EmojiAdapter adapter = new EmojiAdapter(activity, data);
			adapter.setOnItemImageViewCheckedListener(listener);
			grid.setAdapter(adapter);
			pages.add(page);
		}
		emojiPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and reused; destroyItem removes a page so the same view can
				// be added again, since a view can have only one parent.
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		initIndicator(pages.size());
		emojiPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
			}
		});
	}

	private void initIndicator(int count) {
		if (emojiIndicator == null) {
			return;
		}
		// Cleared first so a second call does not add new dots after the old ones.
		emojiIndicator.removeAllViews();
		int size = dip(6);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Half a dot of margin on each side; with a 9 px dot, integer division gives 4 px.
			lp.setMargins(size / 2, 0, size / 2, 0);
			emojiIndicator.addView(dot, lp);
		}
		selectIndicator(0);
	}

	private void selectIndicator(int position) {
		if (emojiIndicator == null) {
			return;
		}
		for (int i = 0; i < emojiIndicator.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The dot at position gets the first colour and every other dot the second; fresh
			// drawables are set on each call.
			dot.setColor(i == position ? 0xff666666 : 0xffcccccc);
			((ImageView) emojiIndicator.getChildAt(i)).setImageDrawable(dot);
		}
	}

	private void insertEmoji(String name) {
		Integer resId = getEmojiNameToId().get(name);
		if (resId == null) {
			return;
		}
		// The stored text is the plain token, such as "[e101]", and the ImageSpan only changes how
		// it is drawn, so getText().toString() still yields the token.
		String token = "[" + name + "]";
		SpannableString span = new SpannableString(token);
		span.setSpan(new ImageSpan(getEmojiDrawable(resId), ImageSpan.ALIGN_BOTTOM), 0,
				token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With no cursor the selection is -1 and is clamped to 0, so the emoji goes at the start;
		// min and max also cover a selection made right to left.
		int start = Math.max(msgContentEdit.getSelectionStart(), 0);
		int end = Math.max(msgContentEdit.getSelectionEnd(), 0);
		msgContentEdit.getText().replace(Math.min(start, end), Math.max(start, end), span);
	}

	/** 删除光标前的一个字符或一个表情 */
	private void deleteLastInput() {
		Editable text = msgContentEdit.getText();
		int cursor = msgContentEdit.getSelectionStart();
		// With no cursor, deletion works from the end of the text.
		if (cursor < 0) {
			cursor = text.length();
		}
		if (cursor == 0) {
			return;
		}
		String before = text.subSequence(0, cursor).toString();
		int from = cursor - 1;
		// A whole token goes at once. For "hi[e101]" with the cursor at 8, the last '[' is at 2
		// and "[e101]" matches, so characters 2 to 8 are removed; for "a]" only the ']' is
		// removed.
		if (before.endsWith("]")) {
			int open = before.lastIndexOf('[');
			if (open >= 0 && EMOJI_PATTERN.matcher(before.substring(open)).matches()) {
				from = open;
			}
		}
		text.delete(from, cursor);
	}
}
