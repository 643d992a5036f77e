package com.elnezo.view;

/**
 * Setters for a code-entry view made of separate cells, each with a bottom line; sizes are in
 * pixels and colors are color ints.
 */
public interface VerificationAction {

	/**
	 * 底部线选中时的颜色
	 *
	 * @param color
	 *            所期望的颜色
	 */
	void setBottomSelectedColor(int color);
	/**
	 * 底部线未选中时的颜色
	 *
	 * @param color
	 *            所期望的颜色
	 */
	void setBottomNormalColor(int color);

	/**
	 * 底部线的高度
	 * 
	 * @param px
	 *            px值
	 */
	void setBottomLineHeight(int px);

	/**
	 * 验证码之间的间距
	 * 
	 * @param px
	 *            px值
	 */
	void setVerCodeMargin(int px);

	/**
	 * 选中块的背景颜色
	 *
	 * @param color
	 *            所期望的颜色
	 */
	void setSelectedBackgroundColor(int color);

	/**
	 * 设置验证码位数
	 * 
	 * @param figures
	 *            验证码的个数
	 */
	void setFigures(int figures);
	
	/**
	 * 设置输入框内容变化的回调
	 * 
	 * @param listener
	 *            回调函数
	 */
	void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

	/**
	 * Every text change is reported, and completion of input is reported in a separate call.
	 */
	public interface OnVerificationCodeChangedListener {

		/**
		 * 验证码变化的回调
		 * 
		 * @param s
		 *            变化后的内容
		 */
		void onVerCodeChanged(CharSequence s, int start, int before, int count);

		/**
		 * 输入已完成的回调
		 * 
		 * @param verCode
		 *            输入的内容
		 */
		void onInputCompleted(CharSequence verCode);
	}
}
