/*
 * Wraps each call to an HTTP backend at the fixed IP base address in a blocking method that
 * returns parsed JSON or null. Every public method follows the same path. It asks MyApp whether
 * the network is up, and if not it posts a centered short toast to the main looper and returns
 * null. Otherwise it builds the request URL (plus a form POST body for the three password
 * methods), reads the whole response, and parses it with fastjson (org.json in one method) into a
 * Map, an entity or a list. Any exception in that path becomes a null result, and the finally
 * block closes the response stream. The context and toast fields are shared by every method, and
 * because the methods do network I/O on the calling thread, callers must run them off the main
 * thread.
 */
package com.ralsavo.findgoods.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralsavo.findgoods.MyApp;
import com.ralsavo.findgoods.entity.Car;
import com.ralsavo.findgoods.entity.Goods;
import com.ralsavo.findgoods.entity.Qushi;
import com.ralsavo.findgoods.entity.ScoreInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemotingService {
	/**
	 * Passed to MyApp's connectivity check and to Toast.makeText on every offline call.
	 */
	private Context context;
	/**
	 * Holds the latest "no network" toast; it is written only inside Runnables posted to the main
	 * looper, so it is only touched on the main thread.
	 */
	private Toast toast;
	
	private Map<String, Object> messages;
	
	/**
	 * Every request URL starts with this value, and each endpoint path appended to it begins with
	 * '/', so the base must not end with a slash or requests would contain "//".
	 */
	public static final String IP="http://api.freight.example:20000";
	
	/**
	 * Sent as pageSize by getOrderListBySearch, getOrderByCarOwnerReg and getOrderByCarPhone,
	 * which therefore request five orders per page.
	 */
	public static final int PAGESIZE=5;	//普通每页条数
	/**
	 * Used as pageSize only by getCarScore.
	 */
	public static final int SPAGESIZE=10;	//司机服务每页条数
	
	public static final String WAIT="等待接单";	//发货流程-等待接单
	/**
	 * URL-encoded and sent as the state parameter by modifyState.
	 */
	public static final String ROBBED="被抢单";	//起始流程-被抢单
	
	/**
	 * Offline calls hand this context to Toast.makeText, so it has to be one that can show a
	 * toast.
	 */
	public RemotingService(Context context){
		this.context = context;
	}
	
	/**
	 * Leaves context null, and that null is what the network check and the toast then receive.
	 */
	public RemotingService(){}
	
	
	
	/**
	 * 通过手机号查询车主是否已经注册
	 * @param telePhone 用户手机号码
	 */
	public Map<String, Object> getCarOwnerRegByPhone(String telePhone){
		Map<String, Object> messages=null;
		// When MyApp reports no connection the method returns null without any request. A failed
		// request also yields null, so only the toast tells the caller which case occurred.
		if(!MyApp.getInstance().isNetworkConnected(context)){
			// Toasts need a thread with a looper, so the toast is posted to the main looper, which
			// lets the method itself run on a worker thread.
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				// Query values are concatenated into the URL as given; a digit-only phone number
				// needs no escaping.
				String serverUrl = IP+"/CarOwner/CarOwnerReg/GetCarOwnerRegByPhone?telePhone="+telePhone;
				URL url = new URL(serverUrl);
				
				// openConnection does not connect yet. getInputStream sends the GET and throws
				// IOException for an HTTP error status, and on Android it throws
				// NetworkOnMainThreadException if called on the main thread; the catch below turns
				// each of these into null.
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				in = urlConn.getInputStream();

				// Each byte read becomes one char in the range 0 to 255, so for now the string
				// holds raw bytes, not decoded text.
				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				// Encoding through ISO-8859-1 maps each of those chars back to its original byte,
				// and decoding those bytes as UTF-8 restores the real text; a three-byte UTF-8
				// character is three chars before this line and one after it.
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "通过手机号查询是否已经注册json:"+json);
				// For a top-level JSON object fastjson returns a JSONObject, which implements Map.
				// A top-level array or number fails this cast, and the resulting
				// ClassCastException is caught below.
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				// in stays null if the request failed before a stream was obtained. This close
				// runs on success and on failure alike.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	 
	
	/**
	 * Sends telePhone by GET to the SendMessages endpoint (a verification-code request, per the
	 * log text) and returns the reply map or null.
	 */
	public Map<String, Object> SendMessages(String telePhone){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				String serverUrl = IP+"/CarOwner/CarOwnerReg/SendMessages?telePhone="+telePhone;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				in = urlConn.getInputStream();
				
				// Unlike the byte loop, this reader decodes with the platform default charset,
				// which is UTF-8 on Android. readLine strips line terminators, so a multi-line
				// reply is joined into a single line before parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				Log.i("yj", "获取验证码json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Registers a vehicle owner with a form-encoded POST. Only the password is URL-encoded, so
	 * telePhone and content must not contain '&' or '=', or the server would see extra or broken
	 * fields.
	 */
	public Map<String, Object> insertCarOwnerReg(String telePhone,String password,String content){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				
				String serverUrl = IP+"/CarOwner/CarOwnerReg/InsertCarOwnerReg";
				// With telePhone 123, password "a&b" and content 99 the body is
				// telePhone=123&password=a%26b&content=99; without the encoding the '&' in the
				// password would split it into a separate field.
				String parms = "telePhone="+telePhone+"&password="+URLEncoder.encode(password, "UTF-8")+"&content="+content;
				URL url = new URL(serverUrl);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				// The password goes in the body of a POST, never in the address.
				urlConn.setDoOutput(true);
				// setDoOutput above switches HttpURLConnection from GET to POST, and this header
				// lets the server read the body as form fields. It must be set before
				// getOutputStream, which opens the connection and fixes the headers.
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The body has to be written before getInputStream, which completes the request
				// and reads the reply; once the response has been read, the output stream can no
				// longer be opened.
				urlConn.getOutputStream().write(parms.getBytes("UTF-8"));
				in = urlConn.getInputStream();

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				// Same byte-to-UTF-8 recovery as in getCarOwnerRegByPhone.
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "车主注册json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合
			} catch (Exception e) {
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Logs in with a form POST built like insertCarOwnerReg's and returns the server's reply map,
	 * or null offline or on any failure.
	 */
	public Map<String, Object> carOwenrLogin(String telePhone,String password){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				// The numbered log lines show how far a request got: 0 before the URL is built, 1
				// once the connection exists (after the body is written for POSTs), and 2 once the
				// response stream is open.
				Log.i("yj", "0");
				String serverUrl = IP+"/CarOwner/CarOwnerReg/CarOwenrLogin";
				String parms = "telePhone="+telePhone+"&password="+URLEncoder.encode(password, "UTF-8");
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				// The password goes in the body of a POST, never in the address.
				urlConn.setDoOutput(true);
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConn.getOutputStream().write(parms.getBytes("UTF-8"));
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "车主登录json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Sends telephone and key by GET and returns the reply map, which per the log text reports
	 * whether the owner is logged in.
	 */
	public Map<String, Object> getLogCarOwner(String telephone,String key){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				String serverUrl = IP+"/CarOwner/CarOwnerReg/GetLogCarOwner?telephone="+telephone+"&key="+key;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "判断车主是否登录json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	public Map<String, Object> perfectInfo(String telephone,String name,String DriveNo,List<String> hashs){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			
			// This loop runs before the try block, so a null hashs throws NullPointerException to
			// the caller instead of producing a null result.
			StringBuilder parms=new StringBuilder();
			
			for(int i=0;i<hashs.size();i++){
				// Entries are numbered from 1 and appended without encoding: ["x","y"] adds
				// &p1=x&p2=y, and an empty list adds nothing.
				parms.append("&p"+(i+1)+"="+hashs.get(i));
			}
			
			try {
				Log.i("yj", "0");
				// Only name is URL-encoded; a null name makes encode throw inside the try, and the
				// method returns null.
				String pName=URLEncoder.encode(name, "UTF-8");
				Log.i("yj", "pName="+pName);
				// telephone and DriveNo go into the query as given, followed by the p1..pN entries
				// built above.
				String serverUrl = IP+"/CarOwner/CarOwnerReg/PerfectInfo?telephone="+telephone+"&Name="+pName+"&DriveNo="+DriveNo+parms.toString();
				Log.i("yj", "IP="+serverUrl);
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "完善车主信息json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Adds a vehicle by GET. cityList must be non-null; here a null list throws inside the try, so
	 * the result is null.
	 */
	public Map<String, Object> vehicleInsert(String telephone,String carLong,String withCarPhone,String carMobiles,String load,List<String> cityList){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				
				StringBuilder parms=new StringBuilder();
				
				for(int i=0;i<cityList.size();i++){
					// Cities become city1, city2 and so on, each URL-encoded so that a name with
					// spaces or '&' stays one value; for example ["A B"] adds &city1=A+B.
					parms.append("&city"+(i+1)+"="+URLEncoder.encode(cityList.get(i),"UTF-8"));
				}
				
				// carMobiles, carLong and load are encoded, while telephone and withCarPhone are
				// inserted as given.
				String pCarMobiles=URLEncoder.encode(carMobiles, "UTF-8");
				String pCarLong=URLEncoder.encode(carLong, "UTF-8");
				String pLoad=URLEncoder.encode(load, "UTF-8");
				Log.i("yj", "pCarMobiles="+pCarMobiles);
				String serverUrl = IP+"/Vehicle/VehicleInsert?telephone="+telephone+"&carLong="+pCarLong+"&withCarPhone="+withCarPhone+"&carMobiles="+pCarMobiles+"&load="+pLoad+parms.toString();
				URL url = new URL(serverUrl);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "添加车辆信息json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Fetches one vehicle by phone and key and maps the reply onto a Car, or returns null offline
	 * or on failure.
	 */
	public Car queryVehicleByCarPhone(String telePhone,String key){
		Car messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				
				Log.i("yj", "0");
				String serverUrl = IP+"/Vehicle/QueryVehicleByCarPhone?telePhone="+telePhone+"&key="+key;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				 
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				Log.i("yj", "查询车辆信息json:"+json);
				
				// parseObject copies the reply's matching fields onto a new Car; malformed JSON
				// throws, and the catch turns that into null.
				messages =JSON.parseObject(json,Car.class);
			} catch (Exception e) {
				messages=null;
				Log.i("yj", "error");
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Unlike the other methods, this one reshapes the reply, returning a map with "success"
	 * (Boolean) and "cityList" (List<String>) instead of the server's own object.
	 */
	public Map<String, Object> getCommCityByCarOwnerRegID(String telePhone,String key){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			
			// Created only on the online path, so an offline call still returns null. If anything
			// below throws, this partly filled map is replaced by null.
			messages=new HashMap<String, Object>();
			
			InputStream in = null;
			try {
				
				String serverUrl = IP+"/CommCity/GetCommCityByCarOwnerRegID?telePhone="+telePhone+"&key="+key;

				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				in = urlConn.getInputStream();

				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("yj", "查询车主的常用城市json:"+json);
				
				// getBoolean and getJSONArray throw JSONException when "success" or "city" is
				// missing or of the wrong type, and that also ends in null.
				JSONObject j=new JSONObject(json);
				boolean success=j.getBoolean("success");
				messages.put("success", success);
				
				JSONArray arr = j.getJSONArray("city");
				List<String> cityList=new ArrayList<String>();
				// For the reply {"success":true,"city":["A","B"]} the map ends up with
				// success=true and cityList=[A, B]; a non-string element fails the String cast and
				// the whole result becomes null.
				for (int i = 0; i < arr.length(); i++) {
					String city=(String) arr.get(i);
					cityList.add(city);
				}
				
				messages.put("cityList", cityList);
				
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Adds one frequently used city for telephone and returns the reply map.
	 */
	public Map<String, Object> insertCommCity(String telephone,String city,String key){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				// city is URL-encoded, so a name with spaces or '&' reaches the server as one
				// value; telephone and key are inserted as given.
				String pCity=URLEncoder.encode(city, "UTF-8");
				String serverUrl = IP+"/CommCity/InsertCommCity?telephone="+telephone+"&city="+pCity+"&key="+key;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "添加常用城市json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Counterpart of insertCommCity on the DelCommCity endpoint, with the same parameters and the
	 * same city encoding.
	 */
	public Map<String, Object> delCommCity(String telephone,String city,String key){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				String pCity=URLEncoder.encode(city, "UTF-8");
				String serverUrl = IP+"/CommCity/DelCommCity?telephone="+telephone+"&city="+pCity+"&key="+key;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "删除常用城市json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Fetches the owner record by telePhone and key, reading the body with the line reader rather
	 * than the byte loop used by getCarOwnerRegByPhone.
	 */
	public Map<String, Object> GetCarOwnerByPhone(String telephone,String key){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				String serverUrl = IP+"/CarOwner/CarOwnerReg/GetCarOwnerByPhone?telePhone="+telephone+"&key="+key;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				Log.i("yj", "查询车主信息json:"+json);
				// messages是一个Map集合
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	
	public List<Goods> getOrderListBySearch(String StartAddress,String EndAddress,String Screening,String key,int pageIndex){
		List<Goods> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				
				StringBuilder parms=new StringBuilder();
				// Each filter is added only when non-null, so null leaves it out entirely, while
				// an empty string is still sent as an empty value. The addresses are encoded and
				// Screening is not.
				if(StartAddress!=null){
					parms.append("&StartAddress="+URLEncoder.encode(StartAddress, "UTF-8"));
				}
				if(EndAddress!=null){
					parms.append("&EndAddress="+URLEncoder.encode(EndAddress, "UTF-8"));
				}
				if(Screening!=null){
					parms.append("&Screening="+Screening);
				}
				
				Log.i("city","URL="+ IP+"/Order/GetOrderListBySearch?key="+key+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE+parms.toString());
				
				// Paging always comes before the filters: with pageIndex 2 and only EndAddress
				// set, the query is key=K&pageIndex=2&pageSize=5&EndAddress= followed by the
				// encoded address.
				String serverUrl = IP+"/Order/GetOrderListBySearch?key="+key+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE+parms.toString();
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("city", "查询货单json:"+json);
				// parseArray builds one Goods per element of the reply, which must be a JSON
				// array; any other shape throws and the method returns null.
				messages =JSON.parseArray(json,Goods.class);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Fetches the shipment trend rows for id and Month as a list of Qushi, or null offline or on
	 * failure.
	 */
	public List<Qushi> getShipmentTrendsWeb(String key,int id,int Month){
		List<Qushi> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			messages=new ArrayList<Qushi>();
			try {
				Log.i("yj", "0");
				Log.i("yj", "id="+id);
				// id and Month are ints appended as decimal text, and key is inserted as given.
				String serverUrl = IP+"/Order/GetShipmentTrendsWeb?&key="+key+"&id="+id+"&Month="+Month;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("yj", "查询发货趋势json:"+json);
				messages =JSON.parseArray(json,Qushi.class);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Marks order id with a state for telephone, authorised by key, and returns the reply map.
	 */
	public Map<String, Object> modifyState(int id,String key,String telephone){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				Log.i("yj", "id="+id);
				// The state value is always ROBBED, so this call can set only that one state. It
				// is non-ASCII text, so it is URL-encoded into UTF-8 percent escapes before going
				// into the query.
				String param=URLEncoder.encode(ROBBED, "UTF-8");
				String serverUrl = IP+"/Order/ModifyState?id="+id+"&key="+key+"&telephone="+telephone+"&state="+param;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("yj", "抢单json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * @param Statistics false 代表为查询 true表示为统计
	 * @param Month      表示年份+月份 例如 201511
	 * @param pageIndex  第几页
	 */
	public List<Goods> getOrderByCarOwnerReg(String telephone,boolean Statistics,int Month,String key,int pageIndex){
		List<Goods> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				// Statistics goes out as true or false and Month as an int, so 201511 travels as
				// Month=201511; paging uses the caller's pageIndex and PAGESIZE.
				String serverUrl = IP+"/Order/GetOrderByCarOwnerReg?key="+key+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE+"&telephone="+telephone+"&Statistics="+Statistics+"&Month="+Month;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("yj", "查看车主的历史订单json:"+json);
				messages =JSON.parseArray(json,Goods.class);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Returns the statistics for telephone and Month as a list of Qushi rather than Goods.
	 */
	public List<Qushi> getStatisticsByCarOwnerReg(String telephone,int Month,String key){
		List<Qushi> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				// Same endpoint as getOrderByCarOwnerReg, but with Statistics fixed to true and no
				// pageIndex or pageSize.
				String serverUrl = IP+"/Order/GetOrderByCarOwnerReg?key="+key+"&telephone="+telephone+"&Statistics=true&Month="+Month;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("yj", "查看车主的历史订单统计json:"+json);
				messages =JSON.parseArray(json,Qushi.class);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	
	
	/**
	 * Lists the current orders for telephone, one page at a time.
	 */
	public List<Goods> getOrderByCarPhone(String telephone,String key,int pageIndex){
		List<Goods> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				// Paged like the search call, with pageIndex from the caller and pageSize fixed at
				// PAGESIZE.
				String serverUrl = IP+"/Order/GetOrderByCarPhone?key="+key+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE+"&telephone="+telephone;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("yj", "查询当前订单信息json:"+json);
				messages =JSON.parseArray(json,Goods.class);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Edits a vehicle by GET. Fields passed as null or empty are left out of the request, and the
	 * reply map is returned as parsed.
	 */
	public Map<String, Object> updVehicle(String telephone,boolean state,String WithCarPhone,String PlateNumber,String Province,String CarModiles,String CarLong,String Load,String key,List<String> hashs,
			String p11,String p12){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				StringBuilder parms=new StringBuilder();
				// An optional field is sent only when it is neither null nor empty, so "" and null
				// both leave it out. Values that are sent are URL-encoded.
				if(PlateNumber!=null&&!"".equals(PlateNumber)){
					parms.append("&PlateNumber="+URLEncoder.encode(PlateNumber,"UTF-8"));
				}
				if(Province!=null&&!"".equals(Province)){
					parms.append("&Province="+URLEncoder.encode(Province,"UTF-8"));
				}
				if(CarModiles!=null&&!"".equals(CarModiles)){
					parms.append("&CarModiles="+URLEncoder.encode(CarModiles,"UTF-8"));
				}
				if(CarLong!=null&&!"".equals(CarLong)){
					parms.append("&CarLong="+URLEncoder.encode(CarLong,"UTF-8"));
				}
				if(Load!=null&&!"".equals(Load)){
					parms.append("&Load="+URLEncoder.encode(Load,"UTF-8"));
				}
				// Photo entries are appended without encoding as p1..pN. hashs must be non-null,
				// though here a null list throws inside the try and the result is null.
				for(int i=0;i<hashs.size();i++){
					parms.append("&p"+(i+1)+"="+hashs.get(i));
				}
				
				// p11 and p12 come after the numbered list and are added only when non-empty; with
				// a ten-entry list the names run p1 through p12 in order.
				if(p11!=null&&!"".equals(p11)){
					parms.append("&p11="+p11);
				}
				if(p12!=null&&!"".equals(p12)){
					parms.append("&p12="+p12);
				}
				
				Log.i("yj", "params="+parms.toString());
				// telephone, key, state and WithCarPhone are always present. state is written as
				// true or false, and a null String among the others is concatenated as the text
				// "null".
				String serverUrl = IP+"/Vehicle/UpdVehicle?telephone="+telephone+"&key="+key+"&state="+state+"&WithCarPhone="+WithCarPhone+parms.toString();
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "编辑车辆信息json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Toggles only the vehicle state for telephone and returns the reply map.
	 */
	public Map<String, Object> updVehicleState(String telephone,boolean state){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				
				// Uses the UpdVehicle endpoint with only telephone and state, without key or any
				// vehicle field.
				String serverUrl = IP+"/Vehicle/UpdVehicle?telephone="+telephone+"&state="+state;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "编辑车辆状态json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Fetches one page of the owner's score records and maps the reply onto a ScoreInfo.
	 */
	public ScoreInfo getCarScore(String key,String telephone,int pageindex){
		ScoreInfo messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				// Paged with SPAGESIZE (10) under the lowercase parameter name pageindex, unlike
				// the order queries, which use pageIndex.
				String serverUrl = IP+"/Score/GetCarScore?&key="+key+"&telephone="+telephone+"&pageindex="+pageindex+"&pageSize="+SPAGESIZE;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				Log.i("yj", " 查询车主积分json:"+json);
				
				// parseObject copies the reply object's fields onto a new ScoreInfo; malformed
				// JSON ends in null.
				messages =JSON.parseObject(json,ScoreInfo.class);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
  
  /**
	 * 修改车主经纬度
	 */
  public Map<String, Object> modifyPosition(String telePhone,double longitude,double latitude,String position) {
		Map<String, Object> messages = null;
		if (!MyApp.getInstance().isNetworkConnected(context)) {
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
			toast = Toast.makeText(context, "网络未连接，请检查网络", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			}});
		} else {
			InputStream in = null;
			try {
				// position is URL-encoded; a null position makes encode throw, and the method
				// returns null.
				String param=URLEncoder.encode(position, "UTF-8");
				// Doubles use Java's default text form, so 116.4 is sent as 116.4, but a magnitude
				// below 0.001 switches to scientific form such as 1.0E-4.
				String serverUrl = IP+ "/CarOwner/CarOwnerReg/ModifyPosition?telePhone="+ telePhone+"&longitude="+longitude+"&latitude="+latitude+"&position="+param;
				URL url = new URL(serverUrl);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				in = urlConn.getInputStream();

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "更新车主经纬度json:" + json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				messages = null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
  
	/**
	 * Sends two coordinate pairs and key, and returns the matching orders as Goods, or null
	 * offline or on failure.
	 */
	public List<Goods> MapFindcar(String key,double latitude,double longitude,double latitude2,double longitude2){
		List<Goods> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				// Both pairs pass through unchanged, in argument order and with the same double
				// formatting as modifyPosition.
				String serverUrl = IP+"/Order/MapFindcar?&key="+key+"&latitude="+latitude+"&longitude="+longitude+"&latitude2="+latitude2+"&longitude2="+longitude2;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				Log.i("map", "地图找货json:"+json);
				// Mapped onto Goods like the other order lists, so the reply must be a JSON array.
				messages =JSON.parseArray(json,Goods.class);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Returns the reply map for telephone and key, which per the log text carries the owner's
	 * review status.
	 */
	public Map<String, Object> GetCarState(String telephone,String key){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				// The parameter is named telePhone here even though the Java argument is
				// telephone.
				String serverUrl = IP+"/CarOwner/CarOwnerReg/GetCarState?telePhone="+telephone+"&key="+key;
				URL url = new URL(serverUrl);
				
				Log.i("test", "URL="+IP+"/CarOwner/CarOwnerReg/GetCarState?telePhone="+telephone+"&key="+key);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "车主的审核状态json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合

			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Sends orderid and telephone with no key and returns the reply map.
	 */
	public Map<String, Object> InsertOwnerGrabSingle(int orderid,String telephone){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				// orderid is appended as an int and telephone as given.
				String serverUrl = IP+"/CarOwnerGrabSingle/InsertOwnerGrabSingle?orderid="+orderid+"&telephone="+telephone;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("yj", "多个车主抢单json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Returns the list of strings the server sends for state, or null offline or on failure.
	 */
	public List<String> GetApp(int state){
		List<String> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			messages=new ArrayList<String>();
			try {
				Log.i("yj", "0");
				// state is sent as an int. parseArray with String.class expects a JSON array and
				// turns each element into a String.
				String serverUrl = IP+"/AppPicture/GetApp?&state="+state;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				Log.i("yj", "获得首页图片json:"+json);
				
				messages =JSON.parseArray(json,String.class);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Same parameters as InsertOwnerGrabSingle, sent to the orderstate endpoint on the same path,
	 * and returns the reply map.
	 */
	public Map<String, Object> orderstate(int orderid,String telephone){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				String serverUrl = IP+"/CarOwnerGrabSingle/orderstate?orderid="+orderid+"&telephone="+telephone;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				String json = buffer.toString();
				
				Log.i("yj", "多个车主抢单json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Same request shape as SendMessages, with telePhone only, but on the UserSet path and read
	 * with the byte loop.
	 */
	public Map<String, Object> SendUserMessages(String telephone){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				String serverUrl = IP+"/UserSet/Users/SendMessages?telePhone="+telephone;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "忘记密码发验证码json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合

			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Resets a password with a form POST built like insertCarOwnerReg's: the header is set, then
	 * the body written, then the reply read.
	 */
	public Map<String, Object> UpadateUserPwd(String telephone,String pwd,String content){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				String serverUrl = IP+"/UserSet/Users/UpadateUserPwd";
				// pwd is URL-encoded, while telephone and content are not, so those two must not
				// contain '&' or '='.
				String parms = "telePhone="+telephone+"&pwd="+URLEncoder.encode(pwd, "UTF-8")+"&content="+content;
				URL url = new URL(serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				// The password goes in the body of a POST, never in the address.
				urlConn.setDoOutput(true);
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConn.getOutputStream().write(parms.getBytes("UTF-8"));
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "忘记密码json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合

			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
	
	/**
	 * Sends only telephone, with no key, and returns the reply map, which per the log text says
	 * whether shipment data is public.
	 */
	public Map<String, Object> QueryPulicData(String telephone){
		Map<String, Object> messages=null;
		if(!MyApp.getInstance().isNetworkConnected(context)){
			new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){
	        toast = Toast.makeText(context,"网络未连接，请检查网络",Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER,0 , 0);
	        toast.show();
			}});
		}else{
			InputStream in = null;
			try {
				Log.i("yj", "0");
				String serverUrl = IP+"/GoodsOwenr/GoodsOwenrReg/QueryPulicData?telephone="+telephone;
				URL url = new URL(serverUrl);
				
				Log.i("yj", "URL="+serverUrl);
				
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				Log.i("yj", "1");
				in = urlConn.getInputStream();
				Log.i("yj", "2");

				String json = "";
				int ch = -1;
				while ((ch = in.read()) != -1) {
					json += (char) ch;
				}
				json = new String(json.getBytes("ISO-8859-1"), "UTF-8");
				Log.i("yj", "是否公开发货数据json:"+json);
				messages = (Map<String, Object>) JSON.parse(json);
				// messages是一个Map集合

			
			} catch (Exception e) {
				Log.i("yj", "error");
				messages=null;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}
}
