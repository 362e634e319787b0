/*
 * Mutable holder for one payment request. It carries the amounts, channel, merchant, player, item,
 * order, login and card details, channel-specific settings, the Handler used as the event channel,
 * and the plugin load mode. Callers fill it through setters and pass it to Payment, which checks
 * only the handler, channel ID, order ID, login name and password, depending on which call is
 * made. setPayMoney and setBuyID keep the first value ever set in originalMoney and originalBuyID,
 * so later changes to the price or item leave that first value readable. callDestroy nulls the
 * reference fields; numeric and boolean fields keep their values.
 */
package com.solmero.app.payment.builder;

import android.os.Handler;

import org.json.JSONObject;

public class PaymentBuilder {
	
	/**
	 * 支付的钱
	 */
	private float payMoney = 0.0f;
	/**
	 * Holds the first amount passed to setPayMoney, captured once while initOriginalMoney is true;
	 * setOriginalMoney can overwrite it directly.
	 */
	private float originalMoney = 0.0f;
	/**
	 * Starts true and becomes false on the first setPayMoney call; no code here sets it back to
	 * true, not even callDestroy.
	 */
	private boolean initOriginalMoney = true;
	private int realMoney = 0;
	private int realScore = 0;
	/**
	 * 支付通道
	 */
	private String channelID = null;
	/**
	 * 商户号
	 */
	private String storeID = null;
	/**
	 * (游戏)玩家ID
	 */
	private String playerID = null;
	/**
	 * 用户名
	 */
	private String loginCount = null;
	/**
	 * 用户密码
	 */
	private String loginPassword = null;
	/**
	 * 物品ID
	 */
	private int buyID = -1;
	/**
	 * Holds the first item ID passed to setBuyID, captured once while initOriginalBuyID is true;
	 * setOriginalBuyID can overwrite it directly.
	 */
	private int originalBuyID = -1;
	private boolean initOriginalBuyID = true;
	/**
	 * 物品名称
	 */
	private String propName = null;
	/**
	 * 物品类型 0-soft，1-other
	 */
	private String propType = null;
	/**
	 * 物品个数
	 */
	private int propCounts = 0;
	/**
	 * 物品描述
	 */
	private String payDesc = null;
	/**
	 * 支付成功时候回调地址
	 */
	private String backURL = null;
	/**
	 * 订单号
	 */
	private String orderID = null;
	/**
	 * 包名
	 */
	private String packageName = null;
	
	/**
	 * 软件名称
	 */
	private String softName = null;
	
	/**
	 * 多顺支付部分
	 */
	/**
	 * Fortumo payment processing activity title
	 */
	private String fortumoTitle = null;

	/**
	 * Fortumo payment processing dialog icon
	 */
	private int fortumoIcon = -1;

	/**
	 * Fortumo credits multiplier
	 */
	private double fortumoCreditsMutiplier;

	/**
	 * Fortumo virtual credits flag
	 */
	private boolean fortumoVirtualCredits;

	/**
	 * Fortumo test mode flag
	 */
	private boolean testMode;
	
	/**
	 * 财付通标题
	 */
	private String caifutongTitle = "欢迎使用财付通";
	
	/**
	 * 快钱通道卡类型
	 */
	private String kuaiqianCardType = null;
	
	/**
	 * 快钱通道卡号
	 */
	private String kuaiqianCardID = null;
	
	/**
	 * 快钱通道扩展卡类型
	 */
	private String kuaiqianCardTypeEx = null;
	
	/**
	 * 充值卡充值——面值
	 */
	private int cardMoney = 0;
	
	/**
	 * 充值卡充值——卡号
	 */
	private String cardCode = null;
	
	/**
	 * 充值卡充值——卡密码
	 */
	private String cardPassword = null;
	
	/**
	 * 充值卡充值——运营商
	 */
	private String cardTypeCombine = null;
	
	/**
	 * 事件通道类
	 */
	private Handler handler = null;
	/**
	 * 插件加载方式
	 */
	private int loadPluginIndex = 0;
	
	/**
	 * 设置充值类型：0 手机  1智能电视  2显示器
	 */
	private int pluginType = 0;
	
	/**
	 * 其他参数设置
	 */
	private JSONObject otherMessage = null;
	
	/**
	 * Clears only reference fields. payMoney, buyID, the originals and both init flags stay as
	 * they were, so a reused builder still reports the old amounts and will not capture new
	 * originals.
	 */
	public void callDestroy(){
		// With channelID null, every Payment call method stops this builder at code 0004, before
		// any order or login check.
		if(channelID != null){
			channelID = null;
		}
		if(storeID != null){
			storeID = null;
		}
		if(playerID != null){
			playerID = null;
		}
		if(loginCount != null){
			loginCount = null;
		}
		if(loginPassword != null){
			loginPassword = null;
		}
		if(orderID != null){
			orderID = null;
		}
		if(propName != null){
			propName = null;
		}
		if(propType != null){
			propType = null;
		}
		if(payDesc != null){
			payDesc = null;
		}
		if(backURL != null){
			backURL = null;
		}
		if(packageName != null){
			packageName = null;
		}
		if(softName != null){
			softName = null;
		}
		if(fortumoTitle != null){
			fortumoTitle = null;
		}
		// caifutongTitle has a built-in default, so after this call getCaifutongTitle returns null
		// instead of that default.
		if(caifutongTitle != null){
			caifutongTitle = null;
		}
		if(kuaiqianCardType != null){
			kuaiqianCardType = null;
		}
		if(kuaiqianCardID != null){
			kuaiqianCardID = null;
		}
		if(kuaiqianCardTypeEx != null){
			kuaiqianCardTypeEx = null;
		}
		if(cardCode != null){
			cardCode = null;
		}
		if(cardPassword != null){
			cardPassword = null;
		}
		if(cardTypeCombine != null){
			cardTypeCombine = null;
		}
		if(handler != null){
			// Without a handler, Payment would reject this builder with 0003; its channel check
			// runs before this and already fails with 0004.
			handler = null;
		}
		if(otherMessage != null){
			otherMessage = null;
		}
	}

	public void setFortumoTitle(String fortumoTitle) {
		this.fortumoTitle = fortumoTitle;
	}

	public void setFortumoIcon(int fortumoIcon) {
		this.fortumoIcon = fortumoIcon;
	}

	/**
	 * No range check is made, and until this is called the multiplier is the Java default 0.0.
	 */
	public void setFortumoCreditsMutiplier(double fortumoCreditsMutiplier) {
		this.fortumoCreditsMutiplier = fortumoCreditsMutiplier;
	}

	public void setFortumoVirtualCredits(boolean fortumoVirtualCredits) {
		this.fortumoVirtualCredits = fortumoVirtualCredits;
	}


	/**
	 * Until this is called, testMode is false, the Java default.
	 */
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public String getFortumoTitle() {
		return fortumoTitle;
	}

	/**
	 * Returns -1 until setFortumoIcon is called.
	 */
	public int getFortumoIcon() {
		return fortumoIcon;
	}

	public double getFortumoCreditsMutiplier() {
		return fortumoCreditsMutiplier;
	}

	public boolean isFortumoVirtualCredits() {
		return fortumoVirtualCredits;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public String getSoftName() {
		return softName;
	}
	
	/**
	 * Returns the built-in default title until a setter or callDestroy replaces it.
	 */
	public String getCaifutongTitle() {
		return caifutongTitle;
	}
	
	public String getKuaiqianCardType() {
		return kuaiqianCardType;
	}

	public String getKuaiqianCardID() {
		return kuaiqianCardID;
	}

	public String getKuaiqianCardTypeEx() {
		return kuaiqianCardTypeEx;
	}

	public void setCaifutongTitle(String caifutongTitle) {
		this.caifutongTitle = caifutongTitle;
	}
	
	public void setKuaiqianCardType(String kuaiqianCardType) {
		this.kuaiqianCardType = kuaiqianCardType;
	}

	public void setKuaiqianCardID(String kuaiqianCardID) {
		this.kuaiqianCardID = kuaiqianCardID;
	}

	public void setKuaiqianCardTypeEx(String kuaiqianCardTypeEx) {
		this.kuaiqianCardTypeEx = kuaiqianCardTypeEx;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}
	
	public float getPayMoney() {
		return payMoney;
	}

	public int getRealMoney() {
		return realMoney;
	}

	public int getRealScore() {
		return realScore;
	}

	public String getChannelID() {
		return channelID;
	}

	public String getStoreID() {
		return storeID;
	}

	public String getPlayerID() {
		return playerID;
	}

	public int getBuyID() {
		return buyID;
	}

	public String getPropName() {
		return propName;
	}

	public String getPropType() {
		return propType;
	}

	public int getPropCounts() {
		return propCounts;
	}

	public String getPayDesc() {
		return payDesc;
	}

	public String getBackURL() {
		return backURL;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Always updates payMoney, but fills originalMoney only on the first call. For example,
	 * setPayMoney(10f) then setPayMoney(8f) leaves payMoney at 8.0 and originalMoney at 10.0.
	 */
	public void setPayMoney(float originalMoney) {
		if(initOriginalMoney){
			initOriginalMoney = false;
			this.originalMoney = originalMoney;
		}
		this.payMoney = originalMoney;
	}

	public void setRealMoney(int realMoney) {
		this.realMoney = realMoney;
	}

	public void setRealScore(int realScore) {
		this.realScore = realScore;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}

	public void setPlayerID(String playerID) {
		this.playerID = playerID;
	}

	/**
	 * Always updates buyID, but fills originalBuyID only on the first call. For example,
	 * setBuyID(3) then setBuyID(5) leaves buyID at 5 and originalBuyID at 3.
	 */
	public void setBuyID(int originalBuyID) {
		if(initOriginalBuyID){
			initOriginalBuyID = false;
			this.originalBuyID = originalBuyID;
		}
		this.buyID = originalBuyID;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public void setPropType(String propType) {
		this.propType = propType;
	}

	public void setPropCounts(int propCounts) {
		this.propCounts = propCounts;
	}

	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}

	public void setBackURL(String backURL) {
		this.backURL = backURL;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(String loginCount) {
		this.loginCount = loginCount;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public int getCardMoney() {
		return cardMoney;
	}

	public String getCardCode() {
		return cardCode;
	}

	public String getCardPassword() {
		return cardPassword;
	}

	public String getCardTypeCombine() {
		return cardTypeCombine;
	}

	public void setCardMoney(int cardMoney) {
		this.cardMoney = cardMoney;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public void setCardPassword(String cardPassword) {
		this.cardPassword = cardPassword;
	}

	public void setCardTypeCombine(String cardTypeCombine) {
		this.cardTypeCombine = cardTypeCombine;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Payment passes this value to PaymentDexUpdata.setUpdateType. The Loader constants give 0 for
	 * online and 1 for offline, and the default is 0.
	 */
	public int getLoadPluginIndex() {
		return loadPluginIndex;
	}

	public void setLoadPluginIndex(int loadPluginIndex) {
		this.loadPluginIndex = loadPluginIndex;
	}
	
	/**
	 * Holds a Type code (0 phone, 1 smart TV, 2 monitor); the setter does not range-check it.
	 */
	public int getPluginType() {
		return pluginType;
	}

	public void setPluginType(int pluginType) {
		this.pluginType = pluginType;
	}

	public JSONObject getOtherMessage() {
		return otherMessage;
	}

	public void setOtherMessage(JSONObject otherMessage) {
		this.otherMessage = otherMessage;
	}
	
	public float getOriginalMoney() {
		return originalMoney;
	}

	public int getOriginalBuyID() {
		return originalBuyID;
	}
	
	/**
	 * Does not clear initOriginalMoney. If this runs before any setPayMoney, the first setPayMoney
	 * still replaces the value set here.
	 */
	public void setOriginalMoney(float originalMoney) {
		this.originalMoney = originalMoney;
	}

	/**
	 * Does not clear initOriginalBuyID. If this runs before any setBuyID, the first setBuyID still
	 * replaces the value set here.
	 */
	public void setOriginalBuyID(int originalBuyID) {
		this.originalBuyID = originalBuyID;
	}
	
	/**
	 * 
	 * @Description: 手机充值列表
	 */
	public class Type{
		
		/**
		 * Type is a non-static inner class, but these are compile-time constants, so they can be
		 * read as PaymentBuilder.Type.phone without any instance.
		 */
		public static final int phone = 0;//手机格式
		
		public static final int smartTV = 1;//智能电视格式
		
		public static final int monitor = 2;//显示器格式
		
	}
	
	/**
	 * 
	 * @Description: 道具列表
	 */
	public class Prop{
		
		/**
		 * propType is stored as a String, so callers must turn these int codes into text
		 * themselves; setPropType does not check the value.
		 */
		public static final int soft = 0;//软件
		
		public static final int other = 1;//其他
		
		public static final int virtualMoney = 2;//虚拟货币
		
	}
	
	/**
	 * 
	 * @Description: 切换记载方式，0在线下载，1离线下载
	 */
	public class Loader{
		
		/**
		 * These are the values for setLoadPluginIndex; the field's default of 0 matches onLine.
		 */
		public static final int onLine = 0;//在线下载
		
		public static final int offLine = 1;//离线下载
		
	}

}
