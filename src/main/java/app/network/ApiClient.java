/*
 * Posts form-encoded requests over HttpURLConnection and returns the decoded response body.
 * sendPost builds the body with buildEncodedParams, which runs each non-null value through
 * encrypt. It then sends a signed JWT in the Authorization header carrying the current user from
 * ValidationUtils and a hash of that body. sendPostWithCredentials instead takes user and pass
 * from the map and sends the token itself as the body. Both return null on any exception or
 * non-200 status, hand back "0" unchanged, and otherwise pass the concatenated body through
 * AppUtils.decodeResponse.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.util.AppUtils;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Key;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class ApiClient {

    /**
     * Returns null on any exception or a non-200 status. A body of exactly "0" comes back as it
     * is, and any other body is returned after AppUtils.decodeResponse.
     */
    public String sendPost(String myURL, Map<String,String> postDataParams) {
        HttpURLConnection conn=null;
        String result ="";
        long begin = 0;
        try {
            // The payload is built before the token because the payload_hash claim is the
            // String.hashCode of this exact encoded text. Any change to the body after this point
            // would make the sent hash disagree with it.
            String payLoad = buildEncodedParams(postDataParams);
            Log.d("TAG", "URL:" + myURL + "?" + payLoad);
            String jws;
            // The token is signed with HS256 over the UTF-8 bytes of a fixed string. The user
            // claim is read from ValidationUtils.currentUser, so if that is null the resulting
            // exception is caught below and the method returns null.
            jws = Jwts.builder()
                    .setSubject("emms-mp")
                    .setExpiration(new Date(System.currentTimeMillis() + 1800000))  //30 Minute
                    .claim("user", ValidationUtils.currentUser.user)
                    .claim("pass", "dummy")
                    .claim("payload_hash", payLoad.hashCode())
                    .signWith(SignatureAlgorithm.HS256, "secret".getBytes("UTF-8"))
                    .compact();
            // begin is set only after the token is built, so the logged time covers connecting,
            // sending and reading, not building the payload.
            begin = System.currentTimeMillis();
            Log.d("TAG", "Service Called:" + new Date());

            URL url = new URL(myURL);

            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length header.
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; PPC; en-US; rv:1.3.1)");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            // The compact token is sent as the whole header value, with no scheme prefix.
            conn.setRequestProperty("Authorization", jws);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(payLoad);

            writer.flush();
            // The body must be fully written and closed before getResponseCode, which completes
            // the request and reads the status.
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            Log.d("TAG", "Response Code = "+responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while ((line = br.readLine()) != null) {
                        // Lines are joined with no separator, so any line breaks in the response
                        // are dropped before decoding.
                        result += line;
                    }
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // finally runs on every path, including the early null returns, so the connection is
            // always released.
            if(conn!=null)
                conn.disconnect();
        }
        long now = System.currentTimeMillis();
        Log.d("TAG", "Service Response:"+ new Date());
        Log.d("Time Taken in ms ",(now-begin)+"");
        // "0" skips decodeResponse entirely and is returned raw.
        if(result.equals("0"))
            return result;

        Log.d("RESPONSE 1: ",result+"\n"+result.length()+" bytes");
        // decodeResponse runs three times on the same input; only the call on the return line
        // supplies the result, the others only feed the log.
        Log.d("RESPONSE  2: ",AppUtils.decodeResponse(result).length()+" bytes");

        Log.d("RES",AppUtils.decodeResponse(result));

        return AppUtils.decodeResponse(result);
    }

    /**
     * Joins entries as key=value pairs separated by "&", in the map's iteration order. i only
     * records whether a pair has already been written, so no leading "&" appears. Keys are
     * URL-encoded as they are, while values are encrypted and then URL-encoded. A null value
     * becomes an empty value, so {a=null} gives "a=", and an empty map gives "".
     */
    public final String buildEncodedParams(Map<String,String> parameters)
            throws UnsupportedEncodingException
    {
        StringBuilder sbParams = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (i == 0)
                i = 1;
            else
                sbParams.append("&");
            sbParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sbParams.append("=");
            sbParams.append(URLEncoder.encode(entry.getValue() == null ? "" : encrypt(entry.getValue()),
                    "UTF-8"));
        }
        return sbParams.toString();

    }
    /**
     * Encrypts the default-charset bytes of data with DES in ECB mode with PKCS5 padding, using
     * the key from AppUtils.getSecretKey. It writes each ciphertext byte as a decimal number.
     * Returns null if any step throws.
     */
    private String encrypt(String data)
    {
        Key aesKey;
        String encryptedString;
        try {
            aesKey = AppUtils.getSecretKey();

            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            // Encrypted bytes are sent as dot-separated unsigned values
            StringBuffer encryptedBuffer = new StringBuffer();
            for (int i = 0; i < encrypted.length; i++) {
                // Masking with 0xff maps a signed byte into 0..255, so the bytes {-1, 16} are
                // written as 255 and 16.
                encryptedBuffer.append(((int) encrypted[i]) & 0xff);
                // The dot goes only between values, so one 8-byte DES block yields 8 numbers
                // joined by 7 dots.
                if ((i + 1) < encrypted.length) {
                    encryptedBuffer.append(".");
                }
            }
            encryptedString = encryptedBuffer.toString();
            return encryptedString;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }



    /**
     * Returns true only when an active network exists and is connected or connecting. With no
     * active network, getActiveNetworkInfo gives null, the call on it throws inside the try, and
     * the result is false, as for any other exception.
     */
    public static boolean isNetworkAvailable(Context activity) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) activity
                    .getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            return networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }



    }
    /**
     * Follows the same request flow as sendPost, with three differences. The user and pass claims
     * come from the "user" and "pass" entries of postDataParams. There is no payload_hash claim.
     * The request body is the token itself rather than encoded parameters. A missing key leaves
     * its claim null.
     */
    public String sendPostWithCredentials(String myURL,HashMap<String,String> postDataParams) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            String jws;
            String completeUrl = myURL;
            String propUser=postDataParams.get("user");
            String propPass=postDataParams.get("pass");
            jws = Jwts.builder()
                    .setSubject("emms-mp")
                    .setExpiration(new Date(System.currentTimeMillis() + 1800000))  //30 Minute
                    .claim("user", propUser)
                    .claim("pass", propPass)
                    .signWith(SignatureAlgorithm.HS256, "secret".getBytes("UTF-8"))
                    .compact();

            URL url = new URL(completeUrl);


            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; PPC; en-US; rv:1.3.1)");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Authorization", jws);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            // The body carries the same token that is already in the Authorization header.
            String payLoad = jws;
            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(payLoad);

            writer.flush();
            writer.close();
            os.close();

            Log.d("TAG", "Getting Result from Connection");
            Log.d("TAG", "URL = " + myURL);
            int responseCode = conn.getResponseCode();
            Log.d("TAG", "Response Code = " + responseCode);
            // A 400 only logs the URL again; it still reaches the null return below.
            if(responseCode== HttpURLConnection.HTTP_BAD_REQUEST)
            {
                Log.d("TAG", "URL = " + myURL);
            }

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if(result.equals("0"))
            return result;

        Log.d("RESPONSE: ",AppUtils.decodeResponse(result));

        return AppUtils.decodeResponse(result);
    }
}
