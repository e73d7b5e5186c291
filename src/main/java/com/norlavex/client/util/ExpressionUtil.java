/*
 * Converts text containing bracketed emoticon keywords into a SpannableString in which each
 * recognised keyword is drawn as an image. The two arrays are paired by index into mSmileyTextToId
 * when the class loads. getExpressionString trims trailing newlines, compiles the caller's regex
 * case-insensitively and hands the string to dealExpression. That method handles one mappable
 * match at a time: it resolves the mapped name to a drawable by reflection on R.drawable, attaches
 * an ImageSpan and recurses from the end of that match. While doing so it can move a tracked
 * cursor to the end of the first emoticon that ends past it.
 */
package com.norlavex.client.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.norlavex.client.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil
{
    /**
     * Sentinel cursor position meaning no cursor tracking; dealExpression then never changes
     * selection.
     */
    public final static int EDITTEXT_SELECTION_NONE = -1; // 不改变

	/**
	 * Entry i here is paired with entry i of smileId by buildSmileyRes, so reordering one array
	 * without the other remaps the emoticons.
	 */
	public static String[] smileText = { "[呵呵]", "[嘻嘻]", "[哈哈]", "[可爱]",
			"[爱你]", "[亲亲]", "[太开心]", "[鼓掌]", "[偷笑]", "[做鬼脸]", "[害羞]",
			"[酷]", "[花心]", "[钱]", "[吃惊]", "[馋嘴]", "[懒得理你]", "[思考]",
			"[嘘]", "[疑问]", "[汗]", "[困]", "[打哈气]", "[睡觉]", "[哼]",
			"[闭嘴]", "[鄙视]", "[顶]", "[委屈]", "[挖鼻屎]", "[生病]", "[晕]",
			"[吐]", "[失望]", "[可怜]", "[泪]", "[衰]", "[抓狂]", "[怒骂]",
			"[怒]", "[左哼哼]", "[右哼哼]", "[赞]", "[弱]", "[来]", "[ok]",
			"[不要]", "[耶]", "[握手]", "[玫瑰]", "[心]", "[伤心]", "[钟]",
			"[太阳]", "[月亮]", "[蛋糕]", "[干杯]", "[咖啡]", "[猪头]", "[话筒]",
			"[蜡烛]", "[闪电]", "[拥抱]", "[吃饭]", "[足球]", "[雨伞]",
			"[棒棒糖]", "[气球]", "[沙发]", "[飞机]" };

	public static String[] smileId = { "smile_hehe",// 呵呵 1
			"smile_xixi", // 嘻嘻 2
			"smile_haha", // 哈哈 3
			"smile_keai", // 可爱
			"smile_aini", // 爱你
			"smile_qinqin", // 亲亲
			"smile_taikaixin", // 太开心
			"smile_guzhang", // 鼓掌
			"smile_touxiao", // 偷笑
			"smile_zuoguilian", // 做鬼脸
			"smile_haixiu", // 害羞
			"smile_ku", // 酷
			"smile_huaxin", // 花心
			"smile_qian", // 钱
			"smile_chijing", // 吃惊
			"smile_chanzui", // 馋嘴
			"smile_landelini",// 懒得理你
			"smile_sikao", // 思考
			"smile_xu", // 嘘
			"smile_yiwen", // 疑问
			"smile_han", // 汗
			"smile_kun", // 困
			"smile_dahaqi", // 打哈气
			"smile_shuijiao", // 睡觉
			"smile_heng", // 哼
			"smile_bizui", // 闭嘴
			"smile_bishi", // 鄙视
			"smile_ding", // 顶
			"smile_weiqu", // 委屈
			"smile_wabishi",// 挖鼻屎
			"smile_shengbing",// 生病
			"smile_yun", // 晕
			"smile_tu", // 吐
			"smile_shiwang",// 失望
			"smile_kelian", // 可怜
			"smile_lei", // 泪
			"smile_shuai", // 衰
			"smile_zhuakuang",// 抓狂
			"smile_numa", // 怒骂
			"smile_nu", // 怒
			"smile_zuohengheng",// 左哼哼
			"smile_youhengheng",// 右哼哼
			"smile_good", // 赞
			"smile_ruo", // 弱
			"smile_lai", // 来
			"smile_ok", // ok
			"smile_buyao", // 不要
			"smile_ye", // 耶
			"smile_woshou",// 握手
			"smile_rose", // 玫瑰
			"smile_xin", // 心
			"smile_shangxin",// 伤心
			"smile_zhong", // 钟
			"smile_taiyang",// 太阳
			"smile_yueliang",// 月亮
			"smile_dangao",// 蛋糕
			"smile_ganbei",// 干杯
			"smile_kafei", // 咖啡
			"smile_zhutou",// 猪头
			"smile_huatong",// 话筒
			"smile_lazhu", // 蜡烛
			"smile_shandian",// 闪电
			"smile_baobao",// 抱抱
			"smile_chifan",// 吃饭
			"smile_zuqiu",// 足球
			"smile_yusan",// 雨伞
			"smile_bangbangtang",// 棒棒糖
			"smile_qiqiu",// 气球
			"smile_shafa",// 沙发
			"smile_feiji" };// 飞机

	/**
	 * State shared by every recursive dealExpression call: spans are added to the string in place,
	 * while selection and matched record where the cursor ends up.
	 */
	public static class ExpressionSelection
	{
		public SpannableString mSpannalbeString; /*
												 * 带表情符号的字符串　扫描的范围也是字符串
												 */

		public int selection; /* 光标位置 */

		/**
		 * Once true, no later emoticon can move the cursor again.
		 */
		public boolean matched; /* 光标位置是否已移到表情之后 */

		public ExpressionSelection(SpannableString spannablestring, int position)
		{
			mSpannalbeString = spannablestring;
			selection = position;
		}
	}

	/**
	 * Each call rescans the whole string from its beginning. It skips matches that start before
	 * start or whose exact text is not a map key, handles the first remaining one and recurses
	 * from its end, so the recursion depth equals the number of images placed. A missing drawable
	 * field throws out of every level at once.
	 */
	public static void dealExpression(Context context, ExpressionSelection expressionSelection, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException
	{

		Matcher matcher = patten.matcher(expressionSelection.mSpannalbeString);

		int imgSize = context.getResources().getDimensionPixelSize(R.dimen.common_smile_size);

		while (matcher.find())
		{
			String key = matcher.group();
			// The lookup uses the matched text exactly, so a case-insensitive match that differs
			// in case from a key is skipped.
			if ((matcher.start() < start) || mSmileyTextToId.get(key) == null)
			{
				continue;
			}

			// The map value names a static field of R.drawable; reading that field by reflection
			// gives the resource id, and a name with no such field throws NoSuchFieldException.
			int resid = Integer.parseInt(R.drawable.class.getDeclaredField(mSmileyTextToId.get(key)).get(null).toString());
			if (resid == 0)
			{
				continue;
			}

			Drawable d = context.getResources().getDrawable(resid);

			d.setBounds(0, 0, imgSize, imgSize);

			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

			int end = matcher.start() + key.length();
			expressionSelection.mSpannalbeString.setSpan(span, matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Example: in ab[哈哈]c with selection 3, the match ends at 6, so the cursor moves to 6.
			// The first emoticon ending after the cursor wins, whether it contains the cursor or
			// lies wholly after it.
			if (!expressionSelection.matched && end > expressionSelection.selection
					&& EDITTEXT_SELECTION_NONE != expressionSelection.selection)
			{
				expressionSelection.matched = true;
				expressionSelection.selection = end;

			}

			if (end <= expressionSelection.mSpannalbeString.length())
			{
				// Continue from the end of this emoticon; the break below then stops this level's
				// loop, because the recursive call has already handled the rest of the string.
				dealExpression(context, expressionSelection, patten, end);
			}
			break;
		}
	}

	public static SpannableString getExpressionString(Context context, String inputstring, String regex)
	{
		// Form without cursor tracking that returns only the spanned text.
		return getExpressionString(context, inputstring, regex, EDITTEXT_SELECTION_NONE).mSpannalbeString;
	}

	public static ExpressionSelection getExpressionString(Context context, String inputstring, String regex, int position)
	{
		/*
		 * 去掉行尾的回车符
		 */
		StringBuffer buff = new StringBuffer(inputstring);
		// Strips every trailing newline, e.g. hi followed by two newlines becomes hi.
		while (buff.toString().endsWith("\n"))
		{
			buff = buff.replace(buff.length() - 1, buff.length(), "");
		}

		SpannableString spannableString = new SpannableString(buff.toString());

		ExpressionSelection expressionSelection = new ExpressionSelection(spannableString, position);

		// 通过传入的正则表达式来生成一个pattern
		Pattern sinaPatten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

		try
		{
			// Any exception, including the reflection ones, is swallowed: spans placed before the
			// failure stay, and later keywords remain plain text.
			dealExpression(context, expressionSelection, sinaPatten, 0);
		}
		catch (Exception ex)
		{
		}
		return expressionSelection;
	}

	/**
	 * Map from keyword to drawable field name, filled once by the static initializer; it is public
	 * and non-final, so entries added elsewhere are also used by dealExpression.
	 */
	public static HashMap<String, String> mSmileyTextToId;

	private static HashMap<String, String> buildSmileyRes()
	{
		// The capacity of 60 is only a starting size; the map grows to hold all the entries below.
		HashMap<String, String> smileyTextToId = new HashMap<String, String>(60);
		smileyTextToId.put(smileText[0], smileId[0]);
		smileyTextToId.put(smileText[1], smileId[1]);
		smileyTextToId.put(smileText[2], smileId[2]);
		smileyTextToId.put(smileText[3], smileId[3]);
		smileyTextToId.put(smileText[4], smileId[4]);
		smileyTextToId.put(smileText[5], smileId[5]);
		smileyTextToId.put(smileText[6], smileId[6]);
		smileyTextToId.put(smileText[7], smileId[7]);
		smileyTextToId.put(smileText[8], smileId[8]);
		smileyTextToId.put(smileText[9], smileId[9]);
		smileyTextToId.put(smileText[10], smileId[10]);
		smileyTextToId.put(smileText[11], smileId[11]);
		smileyTextToId.put(smileText[12], smileId[12]);
		smileyTextToId.put(smileText[13], smileId[13]);
		smileyTextToId.put(smileText[14], smileId[14]);
		smileyTextToId.put(smileText[15], smileId[15]);
		smileyTextToId.put(smileText[16], smileId[16]);
		smileyTextToId.put(smileText[17], smileId[17]);
		smileyTextToId.put(smileText[18], smileId[18]);
		smileyTextToId.put(smileText[19], smileId[19]);
		smileyTextToId.put(smileText[20], smileId[20]);
		smileyTextToId.put(smileText[21], smileId[21]);
		smileyTextToId.put(smileText[22], smileId[22]);
		smileyTextToId.put(smileText[23], smileId[23]);
		smileyTextToId.put(smileText[24], smileId[24]);
		smileyTextToId.put(smileText[25], smileId[25]);
		smileyTextToId.put(smileText[26], smileId[26]);
		smileyTextToId.put(smileText[27], smileId[27]);
		smileyTextToId.put(smileText[28], smileId[28]);
		smileyTextToId.put(smileText[29], smileId[29]);
		smileyTextToId.put(smileText[30], smileId[30]);
		smileyTextToId.put(smileText[31], smileId[31]);
		smileyTextToId.put(smileText[32], smileId[32]);
		smileyTextToId.put(smileText[33], smileId[33]);
		smileyTextToId.put(smileText[34], smileId[34]);
		smileyTextToId.put(smileText[35], smileId[35]);
		smileyTextToId.put(smileText[36], smileId[36]);
		smileyTextToId.put(smileText[37], smileId[37]);
		smileyTextToId.put(smileText[38], smileId[38]);
		smileyTextToId.put(smileText[39], smileId[39]);
		smileyTextToId.put(smileText[40], smileId[40]);
		smileyTextToId.put(smileText[41], smileId[41]);
		smileyTextToId.put(smileText[42], smileId[42]);
		smileyTextToId.put(smileText[43], smileId[43]);
		smileyTextToId.put(smileText[44], smileId[44]);
		smileyTextToId.put(smileText[45], smileId[45]);
		smileyTextToId.put(smileText[46], smileId[46]);
		smileyTextToId.put(smileText[47], smileId[47]);
		smileyTextToId.put(smileText[48], smileId[48]);
		// English alias sharing smileId[49] with [玫瑰]; [good] below does the same for smileId[42],
		// which is [赞].
		smileyTextToId.put("[rose]", smileId[49]);
		smileyTextToId.put(smileText[49], smileId[49]);
		smileyTextToId.put(smileText[50], smileId[50]);
		smileyTextToId.put(smileText[51], smileId[51]);
		smileyTextToId.put(smileText[52], smileId[52]);
		smileyTextToId.put(smileText[53], smileId[53]);
		smileyTextToId.put(smileText[54], smileId[54]);
		smileyTextToId.put(smileText[55], smileId[55]);
		smileyTextToId.put(smileText[56], smileId[56]);
		smileyTextToId.put(smileText[57], smileId[57]);
		smileyTextToId.put(smileText[58], smileId[58]);
		smileyTextToId.put(smileText[59], smileId[59]);
		smileyTextToId.put("[good]", smileId[42]);

		// Indexes 60 to 69 are keyed by literal text that equals the smileText entries at those
		// indexes. Putting [玫瑰] again only overwrites it with the same value, and [抱抱] is an extra
		// alias for index 62.
		smileyTextToId.put("[玫瑰]", smileId[49]);
		smileyTextToId.put("[棒棒糖]", smileId[66]);
		smileyTextToId.put("[拥抱]", smileId[62]);
		smileyTextToId.put("[抱抱]", smileId[62]);
		smileyTextToId.put("[吃饭]", smileId[63]);
		smileyTextToId.put("[飞机]", smileId[69]);
		smileyTextToId.put("[蜡烛]", smileId[60]);
		smileyTextToId.put("[气球]", smileId[67]);
		smileyTextToId.put("[沙发]", smileId[68]);
		smileyTextToId.put("[闪电]", smileId[61]);
		smileyTextToId.put("[雨伞]", smileId[65]);
		smileyTextToId.put("[足球]", smileId[64]);

		// Keyword with no smileText entry, mapped to a name that appears in neither array.
		smileyTextToId.put("[敲打]", "smile_chuizi");
		return smileyTextToId;
	}

	/*
	 * 获取表情ID
	 */
	static
	{
		// Runs at class load, so the map is filled before any getExpressionString call reaches
		// dealExpression.
		mSmileyTextToId = buildSmileyRes();
	}
}
