/*
 * Builds JSON request bodies for backend calls on users, animals, devices, appointments, places
 * and notes, sends them over HTTP and turns the replies into model objects. Each public method
 * fills a JSONObject from its arguments and hands it to ExecuteHTTPJSONRequest, along with a verb
 * code, a URL and an empty model instance that serves as the parse target. The reply is accepted
 * only if it parses to exactly one object, or to an array for SearchNearbyPlaces.
 * ExecuteHTTPJSONRequest and UploadImage each build a fresh client with getNewHttpClient, add a
 * bearer token read from PetPartnerActivity.accessToken at send time, and shut the client down
 * when done. Caught failures reach callers as null rather than as exceptions.
 */
package com.galmezo.petpartner.webservices;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.data.remote.api.services.BackendAddress;
import com.galmezo.petpartner.dto.AnimalDTO;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.Appointment;
import com.galmezo.petpartner.models.Device;
import com.galmezo.petpartner.models.ImageLinks;
import com.galmezo.petpartner.models.GalmezoModelObject;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so each call stands alone; the only shared input is the static access
 * token, read when each request is sent.
 */
public class PetPartnerWebServices 
{
	/**
	 * Chooses which upload path UploadImage posts to, and so whether objectId is read as a user,
	 * animal or note id.
	 */
	public enum ImageCategoryType 
	{
		Profile,
		Animal,
		Note
	}
	
	/**
	 * Apache SSLSocketFactory whose socket creation is handed to a javax SSLContext, so the
	 * sockets it returns come from the platform TLS stack rather than from the parent class's own
	 * context.
	 */
	private class MySSLSocketFactory extends SSLSocketFactory 
    {
        /**
         * Created in the field initializer, before the constructor body runs; getInstance can
         * throw NoSuchAlgorithmException, which is why the constructor declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        /**
         * The parent constructor requires a KeyStore, but both createSocket overrides take their
         * sockets from sslContext, whose trust managers are fixed by the init call below.
         */
        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
        {
            super(truststore);

            // Use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        /**
         * Layers TLS over a socket that is already connected, as the connection manager does when
         * tunnelling through a proxy; autoClose makes closing the TLS socket also close the one
         * beneath.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
        {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        /**
         * Returns an unconnected TLS socket that the connection manager then connects to the
         * target host and port.
         */
        @Override
        public Socket createSocket() throws IOException 
        {
            return sslContext.getSocketFactory().createSocket();
        }
    }
	
	/**
	 * Builds a client with a pooled, thread-safe connection manager using HTTP/1.1 and UTF-8
	 * content on ports 80 and 443. If any step throws, a plain DefaultHttpClient with library
	 * defaults is returned instead, so callers always get a client but may lose the custom TLS
	 * factory and protocol settings.
	 */
	private DefaultHttpClient getNewHttpClient()
    {
        try 
        {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and null password gives an empty but usable key store; a
            // KeyStore that was never loaded throws when it is used.
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            // The browser-compatible rule lets a wildcard certificate name cover hosts several
            // labels deep.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			
            SchemeRegistry registry = new SchemeRegistry();
            // Each scheme maps a URL prefix to a socket factory and a default port, so a URL with
            // no explicit port goes to 80 or 443.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));
            registry.register(new Scheme("https", sf, 443));
			
            // The returned client owns this manager; ExecuteHTTPJSONRequest and UploadImage shut
            // it down in their finally blocks, so a client from here is never reused after its
            // call.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } 
        catch (Exception e) 
        {
            // Any failure above, such as a missing TLS algorithm or key store type, lands here and
            // yields a default client without the custom registry.
            return new DefaultHttpClient();
        }
    }
	
	/**
	 * requestType selects the verb: 1 GET, 2 POST, 3 PUT, 4 DELETE. Any other value returns null
	 * before a request is made. galmezoObject tells JsonFieldReader which model to build, and isArray
	 * says whether the body is a JSON array or a single object. Protocol, I/O and JSON errors are
	 * printed and turned into null, so callers see a network failure and an unparseable response
	 * the same way.
	 */
	private ArrayList<GalmezoModelObject> ExecuteHTTPJSONRequest(int requestType, String urlLocation, String jsonObject, GalmezoModelObject galmezoObject, boolean isArray)
	{		
		HttpResponse response = null;
		String getResponseString = null;
		DefaultHttpClient hc = null;
		
		try 
		{
			// A new client per call means no connection is reused between requests; the finally
			// block closes it whether the request succeeds, fails or is never sent.
			hc = getNewHttpClient();
			HttpParams httpParameters = hc.getParams();

			// 45000 ms gives 45 seconds to open the connection; the read timeout that follows
			// limits each wait for incoming data, not the whole transfer.
			int timeoutConnection = 45000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			
			int timeoutSocket = 300000;  // 5 minutes
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			switch (requestType) 
			{
			case 1: // GET REQUEST
				
				HttpGet httpGetRequest = new HttpGet(BackendAddress.resolve(urlLocation));
				
				httpGetRequest.setHeader("Accept", "application/json");
				httpGetRequest.setHeader("Content-type", "application/json");
				// The token is read from the static field at send time, so a value changed between
				// calls applies to the next request; a null token would be sent as the text Bearer
				// null.
				httpGetRequest.setHeader("Authorization", "Bearer " + PetPartnerActivity.accessToken);

				//Send the GET request and get the response
				response = hc.execute(httpGetRequest);
					
				break;
			case 2: // POST REQUEST
				
				HttpPost httpPostRequest = new HttpPost(BackendAddress.resolve(urlLocation));
				
				// The body is encoded as UTF-8 so that non-ASCII names and notes are sent intact.
				StringEntity httpEntity = new StringEntity(jsonObject, HTTP.UTF_8);

				httpPostRequest.setEntity(httpEntity);
				httpPostRequest.setHeader("Accept", "application/json");
				httpPostRequest.setHeader("Content-type", "application/json");
				httpPostRequest.setHeader("Authorization", "Bearer " + PetPartnerActivity.accessToken);

				//Send the POST request and get the response
				response = hc.execute(httpPostRequest);
				break;
			case 3: // PUT REQUEST
				
				HttpPut httpPutRequest = new HttpPut(BackendAddress.resolve(urlLocation));
				
				StringEntity httpEntityForPut = new StringEntity(jsonObject, HTTP.UTF_8);

				httpPutRequest.setEntity(httpEntityForPut);
				httpPutRequest.setHeader("Accept", "application/json");
				httpPutRequest.setHeader("Content-type", "application/json");
				httpPutRequest.setHeader("Authorization", "Bearer " + PetPartnerActivity.accessToken);

				//Send the PUT request and get the response
				response = hc.execute(httpPutRequest);
				break;
			case 4: // DELETE REQUEST
				// DELETE carries no body, which is why LogoutUser can pass null for jsonObject.
				HttpDelete httpDeleteRequest = new HttpDelete(BackendAddress.resolve(urlLocation));
				
				httpDeleteRequest.setHeader("Accept", "application/json");
				httpDeleteRequest.setHeader("Content-type", "application/json");
				httpDeleteRequest.setHeader("Authorization", "Bearer " + PetPartnerActivity.accessToken);

				//Send the DELETE request and get the response
				response = hc.execute(httpDeleteRequest);
				break;
			default:
				// Returning here still runs the finally block, so the client built above is shut
				// down even though no request went out.
				return null;
			}
			
			//Get the data out of the response
			getResponseString = EntityUtils.toString(response.getEntity());
			// The HTTP status code is not examined: a reply with a JSON body is parsed the same
			// way whatever the status, and a body that is not JSON throws JSONException and ends
			// in null.
			if (getResponseString != null) 
			{
				// SearchNearbyPlaces passes isArray true and expects a top-level JSON array; a
				// top-level object there throws JSONException and yields null.
				if (isArray) 
				{
					return JsonFieldReader.parseArray(new JSONArray(getResponseString),galmezoObject);	
				}
				else
				{
					return JsonFieldReader.parseObject(new JSONObject(getResponseString),galmezoObject); 
				}
				
			}
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			if (hc != null) 
			{
				// Shutting down the manager closes its pooled connections; this runs on every exit
				// path, including the early return and each caught exception.
				hc.getConnectionManager().shutdown();
			}
		}
		
		return null;
	}
	
	/*********** START SERVICES *************/
	
	public ImageLinks UploadImage(Bitmap bitmapImage, ImageCategoryType categoryType, long objectId)
	{
		// Sends the bitmap as a multipart JPEG to the upload path for the chosen category and
		// parses the reply as a single ImageLinks. Every exception is caught by the empty catch
		// below, so any failure, including a parse error, returns null.
		String serviceUrl = "";
		DefaultHttpClient hc = null;
		
		switch (categoryType) 
		{
		case Profile:
			serviceUrl = "https://api.service.example/api/v2/Users/" + String.valueOf(objectId) + "/UploadImage";
			break;
		case Animal:
			serviceUrl = "https://api.service.example/api/v2/Animals/" + String.valueOf(objectId) + "/UploadImage";
			break;
		case Note:
			serviceUrl = "https://api.service.example/api/v2/Notes/" + String.valueOf(objectId) + "/UploadImage";
			break;
		default:
			break;
		} 
		
		
        try 
        {
        	hc = getNewHttpClient();
        	HttpParams httpParameters = hc.getParams();

			// Uses the same 45 second connect and five minute read limits as
			// ExecuteHTTPJSONRequest.
			int timeoutConnection = 45000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			
			int timeoutSocket = 300000;  // 5 minutes
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			HttpContext localContext = new BasicHttpContext();
	        HttpPost httpPost = new HttpPost(BackendAddress.resolve(serviceUrl));

	        // The boundary given to the entity must match the one written into the Content-Type
	        // header below, or the receiver cannot split the body into its parts.
	        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "---------------------------14737809831466499882746641449",
	                Charset.defaultCharset());
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	     	        
	        // With a null bitmap nothing is written, so an empty image.jpg part is still uploaded.
	        if (bitmapImage != null) 
	        {
				// Quality 50 on the 0 to 100 scale gives a smaller upload at the cost of detail;
				// the whole JPEG is held in memory in bos.
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			}
	        
       byte[] data = bos.toByteArray();
        ByteArrayBody bab = new ByteArrayBody(data, "image.jpg");
        // userfile is the form field name for the image; the file name is image.jpg for every
        // category.
        entity.addPart("userfile", bab);
        
        // The header is set by hand and repeats the entity's boundary string exactly.
        httpPost.addHeader("Content-Type", "multipart/form-data; charset=\"utf-8\"; boundary=" + "---------------------------14737809831466499882746641449");
        httpPost.addHeader("Authorization","Bearer " + PetPartnerActivity.accessToken);
        httpPost.setEntity(entity);
                
        HttpResponse response = null;
        
        String responseString = null;
        response = hc.execute(httpPost, localContext);
        //Get the data out of the response
        responseString = EntityUtils.toString(response.getEntity());
		if (responseString != null) 
		{
			ArrayList<GalmezoModelObject> objectList = JsonFieldReader.parseObject(new JSONObject(responseString),new ImageLinks()); 
			// A reply that parses to zero or to several objects falls through to the final return
			// null.
			if (objectList.size() == 1) 
			{
				return (ImageLinks)objectList.get(0);					
			}
		}
		else 
		{
			return null;
		}       
		
		}
        catch (Exception e) 
		{
		}   
        finally 
        {
        	if (hc != null) 
        	{
        		hc.getConnectionManager().shutdown();
        	}
        }
	     		
		return null;
	}
	
	/**
	 * POSTs a new user and returns the single User in the reply, or null on a request, parse or
	 * JSON-building failure, or when the reply does not hold exactly one object.
	 */
	public User CreateUser(String firstName, String lastName, String emailAddress, String password, String mobileNumber, boolean createdWithGeneratedPassword)
	{
		JSONObject userJsonObject = new JSONObject();
		
		try 
		{
			userJsonObject.put("emailAddress", emailAddress);
			userJsonObject.put("firstName", firstName);
			userJsonObject.put("lastName", lastName);
			userJsonObject.put("password", password);
			userJsonObject.put("CreatedWithGeneratedPassword", createdWithGeneratedPassword);
			
			// TextUtils.isEmpty treats null and empty alike, so in both cases the key is left out
			// instead of being sent blank.
			if (!TextUtils.isEmpty(mobileNumber)) 
			{
				userJsonObject.put("mobilePhoneNumber", mobileNumber);
			}
			
			ArrayList<GalmezoModelObject> userList = ExecuteHTTPJSONRequest(2, "https://api.service.example/api/v2/Users", userJsonObject.toString(), new User(), false);
			
			if (userList != null) 
			{
				if (userList.size() == 1) 
				{
					return (User)userList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Posts the email address and password to the login path; a reply that is not exactly one
	 * User, including a failed request, gives null.
	 */
	public User LoginUser(String emailAddress, String password)
	{
		JSONObject userJsonObject = new JSONObject();
		
		try 
		{
			userJsonObject.put("emailAddress", emailAddress);
			userJsonObject.put("password", password);
			
			ArrayList<GalmezoModelObject> userList = ExecuteHTTPJSONRequest(2, "https://api.service.example/api/v2/Users/LoginUser", userJsonObject.toString(), new User(), false);
			
			if (userList != null) 
			{
				if (userList.size() == 1) 
				{
					return (User)userList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Sends only the email address; the same one-User rule as LoginUser decides between a User and
	 * null.
	 */
	public User ForgotPassword(String emailAddress)
	{
		JSONObject userJsonObject = new JSONObject();
		
		try 
		{
			userJsonObject.put("emailAddress", emailAddress);
			
			ArrayList<GalmezoModelObject> userList = ExecuteHTTPJSONRequest(2, "https://api.service.example/api/v2/Users/ForgotPassword", userJsonObject.toString(), new User(), false);
			
			if (userList != null) 
			{
				if (userList.size() == 1) 
				{
					return (User)userList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * PUTs to the user's own path, with userId in both the URL and the body. Only non-empty fields
	 * are included, so passing null or an empty string for a field leaves that key out of the
	 * body.
	 */
	public User UpdateUserDetails(long userId, String firstName, String lastName, String emailAddress, String mobileNumber)
	{
		String serviceUrl = "https://api.service.example/api/v2/Users/" + String.valueOf(userId);
		JSONObject userJsonObject = new JSONObject();
		
		try 
		{
			// String.valueOf turns the id into a JSON string, so 42 is sent as the text 42 in
			// quotes, unlike the numeric ids other methods send.
			userJsonObject.put("userId",String.valueOf(userId));
			
			if (!TextUtils.isEmpty(emailAddress)) 
			{
				userJsonObject.put("emailAddress", emailAddress);
			}
			
			if (!TextUtils.isEmpty(firstName)) 
			{
				userJsonObject.put("firstName", firstName);
			}
			
			if (!TextUtils.isEmpty(lastName)) 
			{
				userJsonObject.put("lastName", lastName);
			}
			
			if (!TextUtils.isEmpty(mobileNumber)) 
			{
				userJsonObject.put("mobilePhoneNumber", mobileNumber);
			}
			
			ArrayList<GalmezoModelObject> userList = ExecuteHTTPJSONRequest(3, serviceUrl, userJsonObject.toString(), new User(), false);
			
			
			
			if (userList != null) 
			{
				if (userList.size() == 1) 
				{
					return (User)userList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * POSTs a new animal under the user's Animals path. Every DTO field is put unconditionally;
	 * org.json removes a key whose value is null, so null fields are absent from the body rather
	 * than sent as null.
	 */
	public Animal AddUserAnimal(long userId, AnimalDTO animalDTO)
	{
		String serviceUrl = "https://api.service.example/api/v2/Users/" + String.valueOf(userId) + "/Animals";
		
		JSONObject animalJsonObject = new JSONObject();
		
		try 
		{
			animalJsonObject.put("firstName", animalDTO.firstName);
			animalJsonObject.put("lastName", animalDTO.lastName);
			animalJsonObject.put("species", animalDTO.species);
			animalJsonObject.put("breed", animalDTO.breed);
			animalJsonObject.put("gender", animalDTO.gender);
			animalJsonObject.put("weight", animalDTO.weight);
			animalJsonObject.put("food", animalDTO.food);
			animalJsonObject.put("microchipNumber", animalDTO.microchipNumber);
			animalJsonObject.put("rabiesTagNumber", animalDTO.rabiesTagNumber);
			animalJsonObject.put("additionalNotes", animalDTO.additionalNotes);
			animalJsonObject.put("catchPhrase", animalDTO.catchPhrase);
			
			if (animalDTO.birthDateTime != null) 
			{
				// Only the date part is sent, as year-month-day, formatted in the device's default
				// time zone; Locale.US keeps the digits ASCII whatever the device language.
				SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				animalJsonObject.put("birthDateTime", dt1.format(animalDTO.birthDateTime));
			}
			
			ArrayList<GalmezoModelObject> animalList = ExecuteHTTPJSONRequest(2, serviceUrl, animalJsonObject.toString(), new Animal(), false);
			
			
			
			if (animalList != null) 
			{
				if (animalList.size() == 1) 
				{
					return (Animal)animalList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * PUTs the full animal to its own path. An id below 1 returns null before any JSON is built,
	 * so no request goes out for an animal without a positive id.
	 */
	public Animal UpdateUserAnimal(AnimalDTO animalDTO)
	{	
		if (animalDTO.animalId < 1) 
		{
			return null;
		}
		
		String serviceUrl = "https://api.service.example/api/v2/Animals/" + String.valueOf(animalDTO.animalId);
		
		JSONObject animalJsonObject = new JSONObject();
		
		try 
		{
			// The id goes in the body as well as in the URL.
			animalJsonObject.put("animalId", animalDTO.animalId);
			animalJsonObject.put("firstName", animalDTO.firstName);
			animalJsonObject.put("lastName", animalDTO.lastName);
			animalJsonObject.put("species", animalDTO.species);
			animalJsonObject.put("breed", animalDTO.breed);
			animalJsonObject.put("gender", animalDTO.gender);
			animalJsonObject.put("weight", animalDTO.weight);
			animalJsonObject.put("food", animalDTO.food);
			animalJsonObject.put("microchipNumber", animalDTO.microchipNumber);
			animalJsonObject.put("rabiesTagNumber", animalDTO.rabiesTagNumber);
			animalJsonObject.put("additionalNotes", animalDTO.additionalNotes);
			animalJsonObject.put("catchPhrase", animalDTO.catchPhrase);
			
			if (animalDTO.birthDateTime != null) 
			{
				SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				animalJsonObject.put("birthDateTime", dt1.format(animalDTO.birthDateTime));
			}
			
			ArrayList<GalmezoModelObject> animalList = ExecuteHTTPJSONRequest(3, serviceUrl, animalJsonObject.toString(), new Animal(), false);
			
			
			
			if (animalList != null) 
			{
				if (animalList.size() == 1) 
				{
					return (Animal)animalList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * POSTs device details to the user's Devices path and returns the Device in the reply; all
	 * five values are sent as given, with null strings dropped by org.json.
	 */
	public Device SetMobileDetails(long userId, String devicePushId, int mobileDeviceType, int buildVersion, String hardwareDeviceId, String phoneDescription)
	{
		String serviceUrl = "https://api.service.example/api/v2/Users/" + String.valueOf(userId) + "/Devices";
		
		JSONObject deviceJsonObject = new JSONObject();
		
		try 
		{
			deviceJsonObject.put("buildVersion", buildVersion);
			deviceJsonObject.put("hardwareDeviceId", hardwareDeviceId);
			deviceJsonObject.put("phoneDescription", phoneDescription);
			deviceJsonObject.put("devicePushId", devicePushId);
			deviceJsonObject.put("mobileDeviceType", mobileDeviceType);
			
			ArrayList<GalmezoModelObject> deviceList = ExecuteHTTPJSONRequest(2, serviceUrl, deviceJsonObject.toString(), new Device(), false);
			
			
			
			if (deviceList != null) 
			{
				if (deviceList.size() == 1) 
				{
					return (Device)deviceList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Sends a DELETE for one of the user's devices. No JSON is built, so there is no JSONException
	 * to catch here; the reply must still parse to exactly one Device or the result is null.
	 */
	public Device LogoutUser(long userId, long deviceId)
	{
		String serviceUrl = "https://api.service.example/api/v2/Users/" + String.valueOf(userId) + "/Devices/" + String.valueOf(deviceId);
					
			ArrayList<GalmezoModelObject> deviceList = ExecuteHTTPJSONRequest(4, serviceUrl, null, new Device(), false);
			
			
			
			if (deviceList != null) 
			{
				if (deviceList.size() == 1) 
				{
					return (Device)deviceList.get(0);					
				}
			}
				
		return null;
	}

	/**
	 * POSTs a new appointment under a business account. The linked user, place and animal are sent
	 * as nested objects holding only their ids.
	 */
	public Appointment SendAppointmentRequest(long businessAccountId, long userId, long animalId, long placeId, Date requestedDateTimeOffSet, Date latestRequestDateTimeOffset, String callbackPhoneNumber, String appointmentType, String userNotes, boolean requiresDuration)
	{
		String serviceUrl = "https://api.service.example/api/v2/BusinessAccounts/" + String.valueOf(businessAccountId) + "/Appointments";
		
		JSONObject apppointmentJsonObject = new JSONObject();
		
		try 
		{
			// Z writes the zone as a signed four-digit offset such as -0500, after the local
			// wall-clock time; the same df formats every timestamp in this body.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ" , Locale.US);
	        df.setTimeZone(TimeZone.getDefault());
			// One timestamp feeds both the create and the modified keys, so the two are equal in a
			// new request.
			String createDate = df.format(new Date());
			
			apppointmentJsonObject.put("createDateTimeOffset", createDate);
			apppointmentJsonObject.put("modifiedDateTimeOffset", createDate);
			
			JSONObject userJsonObject = new JSONObject();
			userJsonObject.put("userId", userId);
			
			JSONObject placeJsonObject = new JSONObject();
			placeJsonObject.put("placeId", placeId);
			
			JSONObject animalJsonObject = new JSONObject();
			animalJsonObject.put("animalId", animalId);
			
			apppointmentJsonObject.put("user", userJsonObject);
			apppointmentJsonObject.put("place", placeJsonObject);
			apppointmentJsonObject.put("animal", animalJsonObject);
			
			apppointmentJsonObject.put("requiresDuration", requiresDuration);
			
			if (requestedDateTimeOffSet != null) 
			{
				apppointmentJsonObject.put("requestedDateTimeOffset", df.format(requestedDateTimeOffSet));
			}
			
			if (latestRequestDateTimeOffset != null) 
			{
				apppointmentJsonObject.put("latestRequestDateTimeOffset", df.format(latestRequestDateTimeOffset));
			}
			
			if (!TextUtils.isEmpty(appointmentType)) 
			{
				apppointmentJsonObject.put("appointmentType", appointmentType);
				// For a Medication Refill with a requested date, createDateTimeOffset is
				// overwritten with that date; put replaces the value set earlier, so this step
				// must stay after the first put.
				if (appointmentType.equals("Medication Refill")) 
				{
					if (requestedDateTimeOffSet != null) 
					{
						apppointmentJsonObject.put("createDateTimeOffset", df.format(requestedDateTimeOffSet));
					}					
				}
			}
			
			if (!TextUtils.isEmpty(callbackPhoneNumber)) 
			{
				apppointmentJsonObject.put("callBackPhoneNumber", callbackPhoneNumber);
			}
			
			if (!TextUtils.isEmpty(userNotes)) 
			{
				apppointmentJsonObject.put("userNotes", userNotes);
			}
			
			ArrayList<GalmezoModelObject> appointmentList = ExecuteHTTPJSONRequest(2, serviceUrl, apppointmentJsonObject.toString(), new Appointment(), false);
						
			if (appointmentList != null) 
			{
				if (appointmentList.size() == 1) 
				{
					return (Appointment)appointmentList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * POSTs the client's choice for an existing appointment to its ClientSelection path. Only the
	 * option and a fresh modified time are always sent; the requested window, type, callback
	 * number and notes go along only when the option is NewClientIntervalRequested, and then each
	 * only when set.
	 */
	public Appointment SendAppointmentClientSelection(Appointment appointment)
	{
		String serviceUrl = "https://api.service.example/api/v2/Appointments/" + String.valueOf(appointment.appointmentId) + "/ClientSelection";
		
		JSONObject apppointmentJsonObject = new JSONObject();
		
		try 
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ" , Locale.US);
	        df.setTimeZone(TimeZone.getDefault());
			String modifiedDate = df.format(new Date());
					
			apppointmentJsonObject.put("ClientSelectedOption", appointment.clientSelectedOption);
					apppointmentJsonObject.put("modifiedDateTimeOffset", modifiedDate);
			

			if (appointment.clientSelectedOption == Appointment.ClientSelectedOption.NewClientIntervalRequested) 
			{
				if (appointment.requestedDateTimeOffset != null) 
				{
					apppointmentJsonObject.put("requestedDateTimeOffset", df.format(appointment.requestedDateTimeOffset));
				}
				
				if (appointment.latestRequestDateTimeOffset != null) 
				{
					apppointmentJsonObject.put("latestRequestDateTimeOffset", df.format(appointment.latestRequestDateTimeOffset));
				}
				
				if (!TextUtils.isEmpty(appointment.appointmentType)) 
				{
					apppointmentJsonObject.put("appointmentType", appointment.appointmentType);
				}
				
				if (!TextUtils.isEmpty(appointment.callBackPhoneNumber)) 
				{
					apppointmentJsonObject.put("callBackPhoneNumber", appointment.callBackPhoneNumber);
				}
				
				if (!TextUtils.isEmpty(appointment.userNotes)) 
				{
					apppointmentJsonObject.put("userNotes", appointment.userNotes);
				}
			}

				
			ArrayList<GalmezoModelObject> appointmentList = ExecuteHTTPJSONRequest(2, serviceUrl, apppointmentJsonObject.toString(), new Appointment(), false);
						
			if (appointmentList != null) 
			{
				if (appointmentList.size() == 1) 
				{
					return (Appointment)appointmentList.get(0);					
				}
			}						
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * GETs places matching a term near a point and returns them as a typed list. An empty JSON
	 * array gives an empty list while a failure gives null, so callers can tell an empty result
	 * from a failed request.
	 */
	public ArrayList<Place> SearchNearbyPlaces(String searchTerm, double latitude, double longitude, double radius)
	{
		String encodedSearchTerm = null;
		
		try 
		{
			// URLEncoder uses form encoding, so a space becomes a plus sign, e.g. dog park becomes
			// dog+park, and characters such as & cannot split the query string.
			encodedSearchTerm = URLEncoder.encode(searchTerm, "utf-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		// String.valueOf writes doubles in Java's own format: 51.5 stays 51.5, but a radius of
		// 0.0001 becomes 1.0E-4, and is sent that way.
		String serviceUrl = "https://api.service.example/api/v2/Places/Search?searchTerm=" + encodedSearchTerm + "&lat=" + String.valueOf(latitude) + "&lng=" + String.valueOf(longitude) + "&radius=" + String.valueOf(radius);
		
		ArrayList<GalmezoModelObject> objectList = ExecuteHTTPJSONRequest(1, serviceUrl, null, new Place(), true);
				
		if (objectList != null) 
		{
			ArrayList<Place> placeList = new ArrayList<Place>();
			
			for (int i = 0; i < objectList.size(); i++) 
			{
				placeList.add((Place) objectList.get(i));
			}
						
			return placeList;
		}
		
		return null;
	}
	
	/**
	 * Links a place to the user either by id or by referral code. placeId wins when positive, and
	 * the code is used only when placeId is 0 or less. Example: placeId 0 and referralCode 1234
	 * send a body holding only referralCode 1234; if both are 0 or less the body is an empty
	 * object.
	 */
	public Place AddUserPlace(long userId, long placeId, int referralCode)
	{
		String serviceUrl = "https://api.service.example/api/v2/Users/" + String.valueOf(userId) + "/Places";
		
		JSONObject placeJsonObject = new JSONObject();
		
		try 
		{
			if (placeId > 0) 
			{
				placeJsonObject.put("placeId", placeId);
			}
			else if (referralCode > 0) 
			{
				placeJsonObject.put("referralCode", referralCode);
			}
			
			ArrayList<GalmezoModelObject> placeList = ExecuteHTTPJSONRequest(2, serviceUrl, placeJsonObject.toString(), new Place(), false);
			
			if (placeList != null) 
			{
				if (placeList.size() == 1) 
				{
					return (Place)placeList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * POSTs a note under the animal's Notes path; the animal is identified only by the URL, while
	 * user and place are nested by id when positive. Unlike most optional strings here, an empty
	 * location name or calendar event id is sent as an empty string rather than left out.
	 */
	public Note AddAnimalNote(long userId, long animalId, long placeId, String noteSubject, String noteMessage, String locationName, Date eventDateTimeOffSet, Note.RepeatFrequency repeatFrequency, String calendarEventId, boolean sendConfirmReminder)
	{
		String serviceUrl = "https://api.service.example/api/v2/Animals/" + String.valueOf(animalId) + "/Notes";
		
		JSONObject noteJsonObject = new JSONObject();
		

		try 
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ" , Locale.US);
	        df.setTimeZone(TimeZone.getDefault());
			// Create and modified times share one timestamp, formatted with a numeric zone offset
			// like the appointment dates.
			String appointmentDate = df.format(new Date());
			
			noteJsonObject.put("createDateTime", appointmentDate);
			noteJsonObject.put("modifiedDateTime", appointmentDate);
			
			if (userId > 0) 
			{
				JSONObject userJsonObject = new JSONObject();
				userJsonObject.put("userId", userId);
				noteJsonObject.put("user", userJsonObject);
			}
			
			if (placeId > 0) 
			{
				JSONObject placeJsonObject = new JSONObject();
				placeJsonObject.put("placeId", placeId);
				noteJsonObject.put("place", placeJsonObject);
			}
			
			if (eventDateTimeOffSet != null) 
			{
				noteJsonObject.put("eventDateTimeOffset", df.format(eventDateTimeOffSet));
			}
			
			noteJsonObject.put("subject", noteSubject);
			noteJsonObject.put("message", noteMessage);
			
			if (!TextUtils.isEmpty(locationName)) 
			{
				noteJsonObject.put("locationName", locationName);
			}
			else 
			{
				noteJsonObject.put("locationName", "");
			}
			// The frequency is sent as its ordinal, its position in the enum, so reordering or
			// inserting RepeatFrequency constants changes the numbers sent.
			noteJsonObject.put("repeatFrequency", repeatFrequency.ordinal());
			
			if (!TextUtils.isEmpty(calendarEventId)) 
			{
				noteJsonObject.put("calendarEventId", calendarEventId);
			}
			else 
			{
				noteJsonObject.put("calendarEventId", "");
			}
			
			noteJsonObject.put("sendConfirmReminder", sendConfirmReminder);
			ArrayList<GalmezoModelObject> noteList = ExecuteHTTPJSONRequest(2, serviceUrl, noteJsonObject.toString(), new Note(), false);
			
			
			
			if (noteList != null) 
			{
				if (noteList.size() == 1) 
				{
					return (Note)noteList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * PUTs changes to an existing note. A null note or an id below 1 returns null with no request
	 * sent. The body carries the id, subject, message, frequency, calendar id, reminder flag and a
	 * fresh modified time, plus the event time and animal id when present; user, place and
	 * location name are not sent.
	 */
	public Note UpdateAnimalNote(Note note)
	{
		if (note == null) 
		{
			return null;
		}
		
		if (note.noteId < 1) 
		{
			return null;
		}
		
		String serviceUrl = "https://api.service.example/api/v2/Notes/" + String.valueOf(note.noteId);
		
		JSONObject noteJsonObject = new JSONObject();
		
		try 
		{
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ" , Locale.US);
	        df.setTimeZone(TimeZone.getDefault());
			String appointmentDate = df.format(new Date());
			noteJsonObject.put("modifiedDateTime", appointmentDate);
			
			if (note.eventDateTimeOffset != null) 
			{
				noteJsonObject.put("eventDateTimeOffset", df.format(note.eventDateTimeOffset));
			}
			
			// The animal is nested only when it exists and has a positive id; an id of 0 is
			// handled as if no animal were set.
			if (note.animal != null) 
			{
				if (note.animal.animalId > 0) 
				{
					JSONObject userJsonObject = new JSONObject();
					userJsonObject.put("animalId", note.animal.animalId);
					noteJsonObject.put("animal", userJsonObject);
				}
			}
	
			noteJsonObject.put("subject", note.subject);
			noteJsonObject.put("message", note.message);
			
			
			
			noteJsonObject.put("noteId", note.noteId);
			
			noteJsonObject.put("repeatFrequency", note.repeatFrequency.ordinal());
			
			if (!TextUtils.isEmpty(note.calendarEventId)) 
			{
				noteJsonObject.put("calendarEventId", note.calendarEventId);
			}
			else 
			{
				noteJsonObject.put("calendarEventId", "");
			}
			// isCompleted is sent only when the frequency is the enum's first constant and the
			// flag is true, so a false value never appears in the body.
			if (note.repeatFrequency.ordinal() == 0) 
			{
				if (note.isCompleted)
				{
					noteJsonObject.put("isCompleted", note.isCompleted);
				}
			}
			
			
			
			
			noteJsonObject.put("sendConfirmReminder", note.sendConfirmReminder);

			ArrayList<GalmezoModelObject> noteList = ExecuteHTTPJSONRequest(3, serviceUrl, noteJsonObject.toString(), new Note(), false);
			
			if (noteList != null) 
			{
				if (noteList.size() == 1) 
				{
					return (Note)noteList.get(0);					
				}
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/*********** END SERVICES *************/
}
