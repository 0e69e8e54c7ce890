/*
 * Gathers static helpers for network and device work: fetching images and JSON over HTTP, saving
 * downloads and asset streams to files, reading screen size and connectivity, filling story text
 * with role names, and building role requests. Every JSON call signs its request with the same
 * kind of Authorization header, built from the current second, so each request carries a fresh
 * value. Failures are printed and turned into null returns rather than thrown, so callers must
 * check results. The static role-name fields are shared state that replactDescription reads, so
 * they must be set before it runs.
 */
package com.Calridex.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUtil 
{
	/**
	 * Text that replactDescription puts in place of every "#" in a description.
	 */
	public static String leadRoleName="";
	/**
	 * Text that replactDescription puts in place of every "*", after the "#" replacement has run.
	 */
	public static String costarName="";//新增昵称
	public static String costarNameOld="";
	public static Handler handler=null;
	public static ProgressDialog progressDialog=null;
	public static  Point screenWH;
	public static int TITLE_HEIGH;
	
	/**
	 * @param url 地址
	 * @return Inputstream
	 * @desp 从指定的url上找到一个图片的Inputstream
	 */
	public static InputStream getImageStreamFromUrl(String url) 
	{
		URL imagePath;
		InputStream in=null;
		try 
		{
			imagePath = new URL(url);
			// Only a 5 second connect timeout is set, so a stalled read is not cut off here. On
			// any failure the method returns null, and on success the caller owns the stream and
			// must close it.
			URLConnection urlConnection=imagePath.openConnection();
			urlConnection.setConnectTimeout(5000);
			in =urlConnection.getInputStream();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		 return in;
	}
	
	/**
	 * @description 从url上得到指定图片的bytet
	 */
	public static byte[] getImageByteFromUrl(String url) 
	{
		byte[] result=null;
		// Collects the whole image in memory, so the size of the array is the full download.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try 
		{
			InputStream in =getImageStreamFromUrl(url);
			// A null stream means the connection could not be opened, so null is returned before
			// any read.
			if (in == null)
				return result;
			
			byte[] buffer = new byte[1024];
			int len = 0;
			// 将读取到的输入流写到内存
			while ((len = in.read(buffer)) != -1) 
			{
				baos.write(buffer, 0, len);
			}
			baos.close();
			in.close();// 关闭输入流
			// Reached only after the stream hit end of file; a read error skips this line and
			// leaves result null.
			result= baos.toByteArray();
		}catch (IOException e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static void CreateImgFile(String urlStr,String path,String fileName)
	{
		File mediaFile=new File(path);
    	// The directory is created first so that the FileOutputStream below can open a file inside
    	// it.
    	if(!mediaFile.exists())
    	{
    		mediaFile.mkdirs();
    	}
    	Bitmap cartoonImg=null;
		try {
			// Decoding the existing file doubles as a cache check: a missing, unreadable or too
			// large file leaves cartoonImg null and triggers a fresh download.
			cartoonImg = BitmapFactory.decodeFile(path+fileName);
		}catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
    	if (cartoonImg == null) 
    	{
    		//本地没有图片时，从网络下载图片并保存到本地文件
    		FileOutputStream fos = null;
			try 
			{
				File file = new File(path + fileName);// 新建一个file文件
				fos = new FileOutputStream(file);// 实例化FileOutputStream

				// 从网络地址获取图片的输入流
				InputStream myStream = WebUtil.getImageStreamFromUrl(urlStr);

				byte[] buffer = new byte[1024];
				int len = 0;
				// 将读取到的输入流写入到缓冲区中
				while ((len = myStream.read(buffer)) != -1) 
				{
					fos.write(buffer, 0, len);// 将缓冲区中的数据写到fos里面
				}
				fos.flush();
				fos.close();// 关闭输出流
				myStream.close();// 关闭输入流

			} catch (Exception e1) 
			{
				e1.printStackTrace();
				System.out.println("--------------------"+ path + fileName + "--------------------------");
				// 下载失败时关闭并删除未写完的文件
				try { if (fos != null) fos.close(); } catch (IOException e) {}
				// Deleting the partial file keeps the cache check above from finding a broken file
				// on the next call.
				new File(path + fileName).delete();
			}
    	}
	}
	/**
	 * @param url 地址
	 * @return JSONArray
	 * @desp 从指定的url上找到一个jsonArray
	 */
	public static JSONArray getJSONArrayFroUrl(String url)
	{
		JSONArray   jsonArray  = null;
		HttpURLConnection urlConnection = null;
		try 
		{
			InputStream in = null;
			URL imagePath = new URL(url);
			urlConnection = (HttpURLConnection) imagePath.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.setRequestMethod("GET");
			/**
			 * 给请求添加头信息
			 */
			String timstamp=String.valueOf(System.currentTimeMillis()/1000L);
			String key="API_KEY_PLACEHOLDER";
			// The header value is "seconds:" followed by SHA1 of the key joined to MD5 of the key
			// plus the same seconds, and it is then Base64 encoded without line breaks. The server
			// can only check it if both sides use the same second value.
			String headStr=timstamp+":"+EncoderHandler.SHA1(key+EncoderHandler.MD5(key+timstamp));
			urlConnection.setRequestProperty("Authorization", new String(Base64.encode(headStr.getBytes(),
					Base64.NO_WRAP)));
			in = urlConnection.getInputStream();

			BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				String inputLine = "";
				while ((inputLine = buffer.readLine()) != null)
				{
					sb.append(inputLine);
				}
				// Lines are joined without their line breaks, which is harmless for JSON because
				// line breaks are only whitespace between tokens.
				jsonArray = new JSONArray(sb.toString());
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		return jsonArray;
		
	}
	
	
	/**
	 * @param url 地址
	 * @return JSONObject
	 * @desp 从指定的url上找到一个JSONObject
	 */
	public static JSONObject getJSONObjectFroUrl(String url) 
	{
		JSONObject jsonObject = null;
		HttpURLConnection urlConnection = null;
		// 从指定的地址获取Json对象
		try {
			InputStream in = null;
			URL imagePath = new URL(url);
			urlConnection = (HttpURLConnection) imagePath.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.setRequestMethod("GET");
			/**
			 * 给请求添加头信息
			 */
			String timstamp=String.valueOf(System.currentTimeMillis()/1000L);
			String key="API_KEY_PLACEHOLDER";
			String headStr=timstamp+":"+EncoderHandler.SHA1(key+EncoderHandler.MD5(key+timstamp));
			// Same signed header as in getJSONArrayFroUrl, built from the current second.
			urlConnection.setRequestProperty("Authorization", new String(Base64.encode(headStr.getBytes(),
					Base64.NO_WRAP)));
			in = urlConnection.getInputStream();

			BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				String inputLine = "";
				while ((inputLine = buffer.readLine()) != null) 
				{
					sb.append(inputLine);
				}
				// A body that is not a JSON object throws JSONException and the method returns
				// null.
				jsonObject = new JSONObject(sb.toString());
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (JSONException e1) 
		{
			e1.printStackTrace();

		} 
		return jsonObject;
	}
	
	
	public static JSONArray getJSONArray(List<BasicNameValuePair> params,String interfaceAddress)
	{
		try 
		{
			HttpClient client;
			HttpGet get;
			HttpResponse response = null;
			
			// Encodes the pairs as a UTF-8 form query, for example ("id","7") and ("q","a b") give
			// "id=7&q=a+b".
			String query = URLEncodedUtils.format(params, HTTP.UTF_8);
			get = new HttpGet("http://api.comics.example/"+interfaceAddress+"?" + query);
			/**
			 * 给请求添加头信息
			 */
			String timstamp=String.valueOf(System.currentTimeMillis()/1000L);
			String key="API_KEY_PLACEHOLDER";
			String headStr=timstamp+":"+EncoderHandler.SHA1(key+EncoderHandler.MD5(key+timstamp));
			get.addHeader("Authorization", new String(Base64.encode(headStr.getBytes(),
					 android.util.Base64.NO_WRAP)));
			
			client = new DefaultHttpClient();
			// Both the connect and socket read timeouts are 5000 ms.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{
				String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				// Any status other than 200 falls through to the null return below.
				return new JSONArray(result);
			}
		

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

	public static JSONObject getJSONObject(List<BasicNameValuePair> params,String interfaceAddress) 
	{
		String query=null;
		HttpClient client;
		HttpGet get;
		HttpResponse response = null;

		try 
		{
			// A null list leaves query null and the URL gets no "?"; an empty list gives an empty
			// query and the URL ends with "?".
			if(params!=null)
			{
				query = URLEncodedUtils.format(params, HTTP.UTF_8);
			}
			if (query==null)
			{
				get = new HttpGet("http://api.comics.example/"+interfaceAddress);
			}else
			{
				get = new HttpGet("http://api.comics.example/"+interfaceAddress+"?" + query);
			}
			/**
			 * 给请求添加头信息
			 */
			String timstamp=String.valueOf(System.currentTimeMillis()/1000L);
			String key="API_KEY_PLACEHOLDER";
			String headStr=timstamp+":"+EncoderHandler.SHA1(key+EncoderHandler.MD5(key+timstamp));
			get.addHeader("Authorization", new String(Base64.encode(headStr.getBytes(),
					 android.util.Base64.NO_WRAP)));
			client = new DefaultHttpClient();
			response = client.execute(get);
			
			// The body is parsed whatever the status code, so a JSON error body from the server
			// still comes back as a JSONObject.
			String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			return new JSONObject(result);

		} catch (ParseException e) 
		{
			e.printStackTrace();
		} catch (JSONException e) 
		{
			e.printStackTrace();
		} catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	
	public static JSONObject postJSONObject(List<BasicNameValuePair> params,String interfaceAddress)
	{
		try 
		{
			HttpClient client;
			HttpPost post;
			HttpResponse response = null;
			post = new HttpPost("http://api.comics.example/"+interfaceAddress);
			/**
			 * 给请求添加头信息
			 */
			String timstamp=String.valueOf(System.currentTimeMillis()/1000L);
			String key="API_KEY_PLACEHOLDER";
			String headStr=timstamp+":"+EncoderHandler.SHA1(key+EncoderHandler.MD5(key+timstamp));
			post.addHeader("Authorization", new String(Base64.encode(headStr.getBytes(),
					 android.util.Base64.NO_WRAP)));
			client = new DefaultHttpClient();
			// The pairs are sent as a UTF-8 urlencoded form body rather than in the URL.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// Only the connect timeout is set on this client.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			response = client.execute(post);
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{
				String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				return new JSONObject(result);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static int getScreenWidth(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();    
		// Fills dm with the metrics of the activity's default display, so the result is the width
		// in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);    
		return dm.widthPixels; 
	}
	public static int getScreenHeight(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();    
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);    
		return dm.heightPixels;
	}
	
	
	public static void copyFileFromAsset(InputStream ips,String path)
	{
		try 
		{
			BufferedInputStream bis=new BufferedInputStream(ips);
			//把输入流中的数据拷贝到指定路径的文件
			File out=new File(path);
			FileOutputStream fos = new FileOutputStream(out);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			int len;
			// Copies in 5 KB chunks through buffered streams; the buffered output is flushed
			// before closing so no bytes are left in its buffer.
			byte[] buffer=new byte[5*1024];
			while((len=bis.read(buffer))!=-1)
			{
				bos.write(buffer, 0, len);
			}
			bos.flush();
			bis.close();
			bos.close();
			ips.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
	public static boolean  connectisAvailable=false;
//判断网络是否可用

	public static boolean ConnectionIsAvailable(Context context)
	{  
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Any active network counts as available, whatever its connected state.
		NetworkInfo info=connectivity.getActiveNetworkInfo();
		if (info==null)
		{
			return false;
		}else
		{
			return true;
		}

	}
	
	public static String replactDescription(String description) 
	{
		//替换主角
 		if(description.indexOf("#")>=0)
 		{
 			// "#" is replaced before "*", so a "*" inside leadRoleName is itself replaced by
 			// costarName. For example, "# meets *" with leadRoleName "A" and costarName "B"
 			// becomes "A meets B".
 			description=description.replace("#",WebUtil.leadRoleName);
		}
		//替换nickname
 		if(description.indexOf("*")>=0)
 		{
 			description=description.replace("*",WebUtil.costarName);
 		}
		return description;
	}	
	
	public static boolean downLoadImage(String imagePath,String path,String fileName)
	{
		//将网络图片保存到本地
		Bitmap bitmap = BitmapFactory.decodeStream(getImageStreamFromUrl(imagePath));
		return FileUtil.saveImage(bitmap,path,fileName);
	}
	
	/**
	 * 配置文件里的gender有没值，有就不用处理，没有就从网络拿
	 * @param context
	 * @param file
	 */
	private static void checkXml(Context context,String file)
	{
		String gender=Tools.readStringPeference(context, file,"gender");
		// Only an empty gender value triggers the network fetch; any stored value is left
		// untouched.
		if(gender.equals(""))
		{
			Tools.saveRoleForNetwork(context, file,null);
		}
	}
	/**
	 * 网络数据添加进去
	 * @param context
	 * @param mQueue
	 * @param packageID
	 * @param countOfPeople
	 * @param handler
	 * @param wath
	 */
	public static void addDataForHomeRole(Context context,RequestQueue mQueue,String packageID,String countOfPeople,Handler handler, int wath)
	{
		Map<String, String> params = new HashMap<String, String>(); 
		params.put("packageid", packageID);
		String roles="";
		// Exactly "1" sends the lead role only; any other value sends both lead and support roles.
		if(countOfPeople.equals("1"))
		{	
			//如果是1个人物的话，则只传主角信息
			checkXml(context,"lead_role_info");
			// Builds a JSON-style array of quoted strings, such as ["X"] for one role or ["X","Y"]
			// for two. checkXml runs first so each role file has a gender value before its info is
			// read.
			roles="["+"\""+Tools.getRoleInfo(context, "lead_role_info")+"\""+"]";
		}else
		{
			//如果是2个人物的话，则传主角和配角信息
			checkXml(context,"lead_role_info");
			checkXml(context,"support_role_info");
			roles="["+"\""+Tools.getRoleInfo(context, "lead_role_info")+"\",\""+Tools.getRoleInfo(context, "support_role_info")+"\"]";
		}
		params.put("role",roles);
		Resource.addDataForHomeRole(mQueue,params,handler,null,-1,null,wath);
	}
	
}
