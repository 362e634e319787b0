/*
 * Validates a caller's PaymentBuilder and hands it to a PaymentDexUpdata run. The constructor
 * stores two app-private directory paths in static fields. Each call method checks the context,
 * the network and the builder fields in a fixed order, prints a short code and returns on the
 * first failure. Otherwise it stores the builder in the static paymentBuilder, sets an action
 * number on PaymentActivity, and starts a PaymentDexUpdata with the builder's channel ID and load
 * plugin index. All fields except resourceBundle are static, so every Payment instance shares
 * them, and the latest constructor or call overwrites earlier values; callDestroy clears them.
 */
package com.solmero.app.payment.api;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.solmero.app.payment.conn.PaymentDexUpdata;
import com.solmero.app.payment.maker.PaymentActivity;

import java.io.File;
import java.util.ResourceBundle;

public class Payment {

	/**
	 * Static, so each new Payment overwrites both paths for all instances; they are set by the
	 * constructor and cleared by callDestroy.
	 */
	public static File optimizedDexOutputPath = null;
	public static File dexInternalStoragePath = null;
	/**
	 * Holds the builder from the most recent call that passed validation, until callDestroy or the
	 * next successful call replaces it.
	 */
	public static PaymentBuilder paymentBuilder = null;
	/**
	 * Nothing in this class assigns it; callDestroy only destroys and clears it if it is set.
	 */
	public static PaymentBuilderRequest paymentBuilderRequest = null;
	public ResourceBundle resourceBundle = null;
	
	/**
	 * The context is used only to resolve the "index" and "outdex" private directories, which
	 * getDir creates if absent; the jar path under "index" is only built here, and no file is
	 * written.
	 */
	public Payment(Context context){
		//Payment需要一个context来获取目录
		dexInternalStoragePath = new File(context.getDir("index", Context.MODE_PRIVATE),"PaymentRealDex.jar");
		optimizedDexOutputPath = context.getDir("outdex", Context.MODE_PRIVATE);
	}
	
	//判断网络是否可用
	private boolean isNetworkAvailable(Context context) {
		// A null context counts as offline, so this returns false instead of throwing.
		if(context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts as available; this does not test whether that network is
		// connected or can reach a server.
		return !(cm.getActiveNetworkInfo() == null);
	}
	
	/**
	 * 
	 * @Title: callCheck
	 * @Description: 外部调用初始化支付方法
	 * @param context
	 * @param paymentBuilder
	 * @return: void    
	 */
	public void callCheck(Context context,PaymentBuilder paymentBuilder){
		// Only the first failing check prints. For example, a device that is offline and also
		// passes a null builder prints 0001 only, because the network is checked before the
		// builder.
		if(context == null){
			System.out.println("0000");
			return ;
		}
		if(!isNetworkAvailable(context)){
			System.out.println("0001");
			return;
		}
		if(paymentBuilder == null){
			System.out.println("0002");
			return;
		}
		if(paymentBuilder.getHandler() == null){
			System.out.println("0003");
			return;
		}
		// Because of trim(), a channel ID made only of spaces is rejected just like null.
		if(paymentBuilder.getChannelID() == null || paymentBuilder.getChannelID().trim().length() == 0) {
			System.out.println("0004");
			return;
		}
		// callCheck is the only call method that requires an order ID.
		if(paymentBuilder.getOrderID() == null || paymentBuilder.getOrderID().trim().length() == 0) {
			System.out.println("0006");
			return;
		}
		// The builder is stored before the action number is set and the update starts, and it
		// replaces any earlier builder.
		Payment.paymentBuilder = paymentBuilder;
		// Action numbers set in this class: callCheck 0, callStart 1, callVersionCode 2, callPayVB
		// 3.
		PaymentActivity.setRequestedAction(0);
		PaymentDexUpdata paymentDexUpdata = new PaymentDexUpdata(context,this);
		paymentDexUpdata.setChannelCode(paymentBuilder.getChannelID());
		paymentDexUpdata.setUpdateType(paymentBuilder.getLoadPluginIndex());
		paymentDexUpdata.start2(false);
	}
	
	/**
	 * 
	 * @Title: callVersionCode
	 * @Description: 外部调用获取版本信息码方法
	 * @param context
	 * @param paymentBuilder
	 * @return: void    
	 */
	public void callVersionCode(Context context,PaymentBuilder paymentBuilder){
		// Runs the same checks as callCheck except the order ID, then sets action 2.
		if(context == null){
			System.out.println("0000");
			return ;
		}
		if(!isNetworkAvailable(context)){
			System.out.println("0001");
			return;
		}
		if(paymentBuilder == null){
			System.out.println("0002");
			return;
		}
		if(paymentBuilder.getHandler() == null){
			System.out.println("0003");
			return;
		}
		if(paymentBuilder.getChannelID() == null || paymentBuilder.getChannelID().trim().length() == 0) {
			System.out.println("0004");
			return;
		}
		Payment.paymentBuilder = paymentBuilder;
		PaymentActivity.setRequestedAction(2);
		PaymentDexUpdata paymentDexUpdata = new PaymentDexUpdata(context,this);
		paymentDexUpdata.setChannelCode(paymentBuilder.getChannelID());
		paymentDexUpdata.setUpdateType(paymentBuilder.getLoadPluginIndex());
		paymentDexUpdata.start2(false);
	}
	
	/**
	 * 
	 * @Title: callStart
	 * @Description: 外部调用支付方法
	 * @param context
	 * @param paymentBuilder
	 * @return: void    
	 */
	public void callStart(Context context,PaymentBuilder paymentBuilder){
		if(context == null){
			System.out.println("0000");
			return ;
		}
		if(!isNetworkAvailable(context)){
			System.out.println("0001");
			return;
		}
		if(paymentBuilder == null){
			System.out.println("0002");
			return;
		}
		if(paymentBuilder.getHandler() == null){
			System.out.println("0003");
			return;
		}
		if(paymentBuilder.getChannelID() == null || paymentBuilder.getChannelID().trim().length() == 0) {
			System.out.println("0004");
			return;
		}
		Payment.paymentBuilder = paymentBuilder;
		PaymentActivity.setRequestedAction(1);
		PaymentDexUpdata paymentDexUpdata = new PaymentDexUpdata(context,this);
		paymentDexUpdata.setChannelCode(paymentBuilder.getChannelID());
		paymentDexUpdata.setUpdateType(paymentBuilder.getLoadPluginIndex());
		// callStart is the only method that passes true to start2.
		paymentDexUpdata.start2(true);
	}
	
	/**
	 * 
	 * @Title: callPayVB
	 * @Description: 外部调用账号密码支付方法
	 * @param context
	 * @param paymentBuilder
	 * @return: void    
	 */
	public void callPayVB(Context context,PaymentBuilder paymentBuilder){
		if(context == null){
			System.out.println("0000");
			return ;
		}
		if(!isNetworkAvailable(context)){
			System.out.println("0001");
			return;
		}
		if(paymentBuilder == null){
			System.out.println("0002");
			return;
		}
		if(paymentBuilder.getHandler() == null){
			System.out.println("0003");
			return;
		}
		if(paymentBuilder.getChannelID() == null || paymentBuilder.getChannelID().trim().length() == 0) {
			System.out.println("0004");
			return;
		}
		// Account-and-password payment also needs a non-blank login name (code 0013) and password
		// (code 0014).
		if(paymentBuilder.getLoginCount() == null || paymentBuilder.getLoginCount().trim().length() == 0) {
			System.out.println("0013");
			return;
		}
		if(paymentBuilder.getLoginPassword() == null || paymentBuilder.getLoginPassword().trim().length() == 0) {
			System.out.println("0014");
			return;
		}
		Payment.paymentBuilder = paymentBuilder;
		PaymentActivity.setRequestedAction(3);
		PaymentDexUpdata paymentDexUpdata = new PaymentDexUpdata(context,this);
		paymentDexUpdata.setChannelCode(paymentBuilder.getChannelID());
		paymentDexUpdata.setUpdateType(paymentBuilder.getLoadPluginIndex());
		paymentDexUpdata.start2(false);
	}
	
	/**
	 * 
	 * @Title: callDestroy
	 * @Description: 外部调用销毁资源方法
	 * @return: void    
	 */
	public void callDestroy(){
		if(optimizedDexOutputPath != null){
			optimizedDexOutputPath = null;
		}
		if(dexInternalStoragePath != null){
			dexInternalStoragePath = null;
		}
		// Because the stored builder is the caller's own object, this also clears the caller's
		// fields, including its handler and channel ID.
		if(paymentBuilder != null){
			paymentBuilder.callDestroy();
			paymentBuilder = null;
		}
		if(paymentBuilderRequest != null){
			paymentBuilderRequest.callDestroy();
			paymentBuilderRequest = null;
		}
	}
}
