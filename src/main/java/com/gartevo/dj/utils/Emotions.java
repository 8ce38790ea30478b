package com.gartevo.dj.utils;

import java.util.HashMap;
import java.util.Map;

import com.gartevo.dj.R;

/**
 * The chat emoticons. A message carries an emoticon as "[name]"; emotion[i] is the drawable
 * shown for names[i].
 */
public class Emotions {

	public int[] emotion = { R.drawable.d_aini, R.drawable.d_aoteman, R.drawable.d_baibai, R.drawable.d_beishang,
			R.drawable.d_bishi, R.drawable.d_bizui, R.drawable.d_chanzui, R.drawable.d_chijing,
			R.drawable.d_chitangyuan, R.drawable.d_dahaqi, R.drawable.d_ding, R.drawable.d_duixiang,
			R.drawable.d_feizao, R.drawable.d_fennu, R.drawable.d_ganmao, R.drawable.d_guzhang,
			R.drawable.d_haha, R.drawable.d_haixiu, R.drawable.d_han, R.drawable.d_hehe,
			R.drawable.d_heixian, R.drawable.d_heng, R.drawable.d_huaxin, R.drawable.d_keai,
			R.drawable.d_kelian, R.drawable.d_ku, R.drawable.d_kun, R.drawable.d_landelini,
			R.drawable.d_lei, R.drawable.d_lvxing, R.drawable.d_madaochenggong, R.drawable.d_nanhaier,
			R.drawable.d_nu, R.drawable.d_numa, R.drawable.d_nvhaier, R.drawable.d_qian,
			R.drawable.d_qinqin, R.drawable.d_shengbing, R.drawable.d_shiwang, R.drawable.d_shuai,
			R.drawable.d_shudaizi, R.drawable.d_shuijiao, R.drawable.d_sikao, R.drawable.d_taikaixin,
			R.drawable.d_touxiao, R.drawable.d_tu, R.drawable.d_tuzi, R.drawable.d_wabishi,
			R.drawable.d_weiqu, R.drawable.d_xiongmao, R.drawable.d_xixi, R.drawable.d_xu,
			R.drawable.d_yinxian, R.drawable.d_yiwen, R.drawable.d_youhengheng, R.drawable.d_yun,
			R.drawable.d_zhajipijiu, R.drawable.d_zhuakuang, R.drawable.d_zhutou, R.drawable.d_zuoguilian,
			R.drawable.d_zuohengheng };

	private static final String[] names = { "爱你", "奥特曼", "拜拜", "悲伤", "鄙视", "闭嘴",
			"馋嘴", "吃惊", "吃汤圆", "打哈气", "顶", "对象",
			"肥皂", "愤怒", "感冒", "鼓掌", "哈哈", "害羞",
			"汗", "呵呵", "黑线", "哼", "花心", "可爱",
			"可怜", "酷", "困", "懒得理你", "泪", "旅行",
			"马到成功", "男孩儿", "怒", "怒骂", "女孩儿", "钱",
			"亲亲", "生病", "失望", "衰", "书呆子", "睡觉",
			"思考", "太开心", "偷笑", "吐", "兔子", "挖鼻屎",
			"委屈", "熊猫", "嘻嘻", "嘘", "阴险", "疑问",
			"右哼哼", "晕", "炸鸡啤酒", "抓狂", "猪头", "做鬼脸",
			"左哼哼" };

	public int length = emotion.length;

	/**
	 * Drawable id (as text, e.g. "2130837600") to the emoticon name.
	 */
	public Map<String, String> getEmotionsList_image() {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < length; i++) {
			map.put(String.valueOf(emotion[i]), names[i]);
		}
		return map;
	}
}
