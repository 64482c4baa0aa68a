/*
 * Builds the request URLs the app sends to its back-end services. Two base addresses, a map page
 * address and a socket address are fixed when the class initializes, and each is first passed
 * through serverUrl so that one system property can redirect them all. Each endpoint is named by a
 * short code constant. A builder appends a code to one of the two bases and, for most requests,
 * joins its arguments with "|" into one string, which is UTF-8 URL-encoded as the v query
 * parameter. Most builders catch their exceptions, print the stack trace and return the empty
 * string, so callers get "" instead of a URL on failure.
 */
package com.velrefen.constant;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velrefen.util.AndroidUtil;
import com.velrefen.util.OSUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class HttpConstant {
    private static final String TAG = "HttpConstant";
    /**
     * The fields that call serverUrl are computed once, when the class is first initialized, so
     * velrefen.server must be set before any code touches HttpConstant; setting it later does not
     * change them.
     */
    public static final String HTTP_ADDRESS =serverUrl("http://service.vessel-portal.example/AppService/");

    /**
     * Second base address: login, contacts, report, voyage and work-number requests go here, while
     * exit, sync, phone info, update check, assistant and getUrl requests use HTTP_ADDRESS.
     */
    public static final String ADDRESS_REPORT =serverUrl("http://203.0.113.10:8115/AppService/");

    /**
     * With the system property velrefen.server set (e.g. http://127.0.0.1:8080), returns url with
     * its scheme, host and port replaced by the setting's; ws/wss urls get ws or wss to match http
     * or https. Path and query stay. Unset, url is returned as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("velrefen.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // URI.create throws IllegalArgumentException for a malformed setting, and because the
        // fields call this method during static initialization, the class then fails to
        // initialize.
        URI target = URI.create(server);
        String scheme = target.getScheme();
        // Among the fields, only SOCKET_ADDRESS starts with ws; an http url fails this test and
        // takes the setting's scheme as it is, so an https setting also turns http urls into
        // https.
        if (url.startsWith("ws")) {
            scheme = "https".equals(scheme) ? "wss" : "ws";
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        // getRawAuthority supplies the setting's host and port, and any user-info it has. With no
        // slash after the host, pathStart is -1 and no path is kept. The query on HTTP_MAP_H5
        // survives because it follows the path.
        return scheme + "://" + target.getRawAuthority() + (pathStart < 0 ? "" : url.substring(pathStart));
    }




    /**
     * Endpoint codes are opaque strings appended straight after a base that ends in a slash; each
     * builder pairs a code with one base, so moving a code to the other builder changes which
     * server receives it.
     */
    public static final String UPLOAD_POSITION_SIGNAL = "000015";


    public static final String EXIT_APP = "000014";

    public static final String SYNC_MESSAGE = "010007";
    public static final String SYNC_ALL_MESSAGE = "00006c";
    public static final String ASSISTANT = "01006c";
    public static final String CHECK_CODE = "800308";

    public static final String PHONE_INFO = "000013";

    public static final String LOGIN = "800306";
    public static final String CHECK_UPDATE = "010009";

    public static final String SHIP_DYNAMIC = "800400";


    public  static final String GET_WORK_NUMBER = "800300";

    public static  final String GET_SHIP_LIST = "800305";

    public static final String GET_SHIP_REPORT_LIST = "800001";

    public static final  String GET_TEMPALATE_LIST = "800002";

    public static final String GET_TEMPLAGE = "800003";

    public  static final String SUBMIT_REPORT = "800005";

    public static final String DELETE_REPORT = "800006";

    public static final String GET_REPORT_DETAIL = "800004";

    public static final String GET_VOYAGE_MANAGERMENT_LIST = "800101";

    public static final String UPLOAD_IMG = "800304";

    public static final String FEED_BACK = "800311";

    public static final String JUDGE_SAIL = "800103";

    public static final String START_SAIL = "800104";

    public static final String END_SAIL = "800105";

    public static final String CHECK_AUTH_CODE = "000057";

    public static final String RESET_PASSWORD = "800307";


    /**
     * RESET_PWD and FORGET_SET_PWD hold the same code, so both names reach one endpoint.
     */
    public static final String RESET_PWD = "800309";

    public static final String FORGET_SET_PWD = "800309";


    /**
     * Unlike the codes, this is a word path; getRefreshImageCode pairs it with a mobile parameter
     * instead of v.
     */
    public static final String REFRESH_IMAGE_CODE = "refreshImageCode";

    public static final String MODIFY_USRNAME = "800303";

    public static final String SET_AUDITING = "800102";

    public static final String GET_SAIL_DETAILS = "800107";


    /**
     * Ends in "?", so getMapWebUrl appends its parameters directly, with no separator of its own.
     */
    public static final  String HTTP_MAP_H5 = serverUrl("http://www.harbor-map.example:9082/iotshore/voyageplan.html?");

    public static final String SYNC_NOTICE_AREA = "000058";

    public static final String CONTACTS = "80030A";

    public static final String GET_AUTH_CODE = "80030B";

    public static final String SHIP_VOYAGE_INFO = "010044";

    public static final String SOCKET_ADDRESS = serverUrl("ws://message.vessel-portal.example:9999/pubservice");

    public static final String GET_NOTIFY_SETTING = "000070";

    public static final String SET_NOTIFY_SETTING = "010050";

    public static final String SYNC_READ_STATUS = "000066";

    public static final String SYNC_GROUP_CONTACTS = "000065";

    public static final String UPDATE_FIRST_IN_GROUP = "000067";


    /**
     * Sends id and a fixed 2. For id 42 the query becomes v=42%7C2, because URLEncoder encodes "|"
     * as %7C.
     */
    public  static String exit(String id){
        try {
            String sUrl = id+"|"+"2";
            Log.d(TAG, "exit: "+HTTP_ADDRESS+EXIT_APP+"?"+"v="+(URLEncoder.encode(sUrl,"UTF-8")));
            return HTTP_ADDRESS+EXIT_APP+"?"+"v="+ URLEncoder.encode(sUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM must support UTF-8, so this branch is not expected to run, but if it does,
            // callers receive "".
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Encodes info as the whole v value, with no fields added, so the caller must join any parts
     * with "|" beforehand.
     */
    public  static String checkCode(String info){
        try {

            return ADDRESS_REPORT+CHECK_CODE+"?"+"v="+ URLEncoder.encode(info,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * Ends with a fixed 1 rather than the 2 that several other builders add; a null info is sent
     * as the text null.
     */
    public  static String getCONTACTS(String info){
        try {
            String str = info+"|"+"1";
            Log.d(TAG, " : "+ADDRESS_REPORT+CONTACTS+"?"+"v="+ URLEncoder.encode(str,"UTF-8"));
            return ADDRESS_REPORT+CONTACTS+"?"+"v="+ URLEncoder.encode(str,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * Three fields: info, currentTime as a decimal long, and a fixed 2. With info u and time 1000,
     * the encoded value is u%7C1000%7C2.
     */
    public static String getSyncMessage(String info,long currentTime){
        try {
            String str = info+"|"+currentTime+"|2";

            Log.d(TAG, "getSyncMessage: "+HTTP_ADDRESS+SYNC_ALL_MESSAGE+"?"+"v="+(URLEncoder.encode(str,"UTF-8")));
            return HTTP_ADDRESS+SYNC_ALL_MESSAGE+"?"+"v="+ URLEncoder.encode(str,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Fifteen fields: user, password, model, Android, release, manufacturer, app version and
     * push_id, then six empty fields and a final 2. push_id is read from preferences with an empty
     * default, so without a stored value the eighth field is blank.
     */
    public static String getLogin(Context mContext,String strUser,String strPs){
        try {
            String str = strUser+"|"+strPs+"|"+ OSUtil.getPhoneModal()+"|Android|"+ Build.VERSION.RELEASE+"|"+Build.MANUFACTURER+"|"+ AndroidUtil.getAppVersionName(mContext)+"|"+ SharedPreferencesUtils.getString(mContext,"push_id","")+"|||||||"+"2";
            // The request carries the password, so only the endpoint and account are logged
            Log.d("登录接口", "getLogin: "+ADDRESS_REPORT+LOGIN);
            LogUtil.addLog("token"+strUser);
            Log.d(TAG, "getLogin: "+ SharedPreferencesUtils.getString(mContext,"push_id"));
            return ADDRESS_REPORT+LOGIN+"?"+"v="+URLEncoder.encode(str,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Uses the same device fields as getLogin, but the caller supplies the device name and
     * push_id; this gives eight fields ending in 2, sent to HTTP_ADDRESS.
     */
    public static String getPhoneInfo(Context mContext,String strPs,String deviceName,String push_id){
        try {
            String str = strPs+"|"+deviceName+"|"+"Android"+"|"+ Build.VERSION.RELEASE+"|"+Build.MANUFACTURER+"|"+AndroidUtil.getAppVersionName(mContext)+"|"+push_id+"|"+"2";
            return HTTP_ADDRESS+PHONE_INFO+"?"+"v="+URLEncoder.encode(str,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * id is followed by three fixed fields, 0, 1 and zh, giving four in all.
     */
    public  static String getCheckUpdate(String id){
        try {
            String sUrl = id+"|"+"0|1|zh";
            Log.d("检查升级", "getCheckUpdate: "+HTTP_ADDRESS+CHECK_UPDATE+"?"+"v="+URLEncoder.encode(sUrl,"UTF-8"));
            return HTTP_ADDRESS+CHECK_UPDATE+"?"+"v="+ URLEncoder.encode(sUrl,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * The log shows id before encoding, while the returned URL carries it encoded; a null id makes
     * URLEncoder throw, which is caught below, so "" is returned.
     */
    public  static String getShipDynamicUrl(String id){
        Log.d("getShipDynamicUrl", "getShipDynamicUrl: "+ADDRESS_REPORT+SHIP_DYNAMIC+"?"+"v="+id);
        try {
            return ADDRESS_REPORT+SHIP_DYNAMIC+"?"+"v="+ URLEncoder.encode(id,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * url is an endpoint code appended to HTTP_ADDRESS and sUrl is the already joined v value;
     * when AndroidUtil.isNotEmpty rejects sUrl, the URL ends at the code with no "?".
     */
    public static String getUrl(String url,String sUrl){
        try {
            Log.d(TAG, "getUrl: "+HTTP_ADDRESS+url+(AndroidUtil.isNotEmpty(sUrl) ? "?"+"v="+URLEncoder.encode(sUrl,"UTF-8") : ""));
            return HTTP_ADDRESS+url+(AndroidUtil.isNotEmpty(sUrl) ? "?"+"v="+URLEncoder.encode(sUrl,"UTF-8") : "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Works like getUrl, but the returned URL uses ADDRESS_REPORT as its base.
     */
    public static String getUrlNew(String url,String sUrl){
        try {
            Log.d(TAG, "getUrl: "+HTTP_ADDRESS+url+(AndroidUtil.isNotEmpty(sUrl) ? "?"+"v="+URLEncoder.encode(sUrl,"UTF-8") : ""));
            return ADDRESS_REPORT+url+(AndroidUtil.isNotEmpty(sUrl) ? "?"+"v="+URLEncoder.encode(sUrl,"UTF-8") : "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }


    /**
     * Targets RESET_PASSWORD with the caller's joined string as v and leaves out the query when
     * that string is empty.
     */
    public static String alterPass(String url){
        try {
            return ADDRESS_REPORT+RESET_PASSWORD+(AndroidUtil.isNotEmpty(url) ?  "?"+"v="+URLEncoder.encode(url,"UTF-8") : "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * phoneNum and code are inserted without encoding, so they must already be URL-safe. A
     * non-empty code adds a second parameter, giving v=P&code=C instead of v=P.
     */
    public static String getAuthCode(String phoneNum, String code){
        try {
            Log.d(TAG, "getAuthCode: "+ADDRESS_REPORT+GET_AUTH_CODE+"?"+"v="+phoneNum+(AndroidUtil.isNotEmpty(code) ?  "&"+"code="+code : ""));
            return ADDRESS_REPORT+GET_AUTH_CODE+"?"+"v="+phoneNum+(AndroidUtil.isNotEmpty(code) ?  "&"+"code="+code : "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses a mobile parameter instead of v and does not encode phoneNum.
     */
    public static String getRefreshImageCode(String phoneNum) {
        try {
            return HttpConstant.HTTP_ADDRESS +REFRESH_IMAGE_CODE+"?"+"mobile="+phoneNum;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Four named parameters instead of a packed v. The two times go in as decimal longs, and
     * userId and lang are not encoded.
     */
    public static String getSyncNoticeArea(String userId,long insertTime,long historyInsertTime,String lang){
        try {
            return HttpConstant.HTTP_ADDRESS +SYNC_NOTICE_AREA
                    +"?"+"v="+userId+"&"+"insertime="+insertTime+"&"+"hisinerttime="+historyInsertTime+"&"+"language="+lang;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * id alone forms the encoded v value, with no fixed suffix.
     */
    public static String getWorkNumber(String id){
        try {
            Log.d("刷新工作台数据", "getWorkNumber: "+ADDRESS_REPORT+GET_WORK_NUMBER+"?"+"v="+URLEncoder.encode((id),"UTF-8"));
            return ADDRESS_REPORT+GET_WORK_NUMBER+"?"+"v="+ URLEncoder.encode((id),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Six fields, in order: userId, loadingPage, countPer, searchType, searchKey and date. A null
     * string argument becomes the text null, not an empty field, so pass "" to leave a field
     * blank.
     */
    public  static String getShipReportList(String userId,int loadingPage,int countPer,String searchType,String searchKey,String date){
        try {
            Log.d(TAG, "getShipReportList: "+ADDRESS_REPORT+GET_SHIP_REPORT_LIST+"?"+"v="+URLEncoder.encode(userId+"|"+loadingPage+
                    "|"+countPer +"|"+ searchType+ "|"+searchKey+"|"+date,"UTF-8"));
            return ADDRESS_REPORT+GET_SHIP_REPORT_LIST+"?"+"v="+URLEncoder.encode(userId+"|"+loadingPage+
                    "|"+countPer +"|"+ searchType+ "|"+searchKey+"|"+date,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }


    /**
     * Two fields: userId and type.
     */
    public static String getTemplateList(String userId,String type){
        try {
            Log.d("getTemplateList", "getTemplateList: "+ ADDRESS_REPORT+GET_TEMPALATE_LIST+"?"+"v="+URLEncoder.encode(userId+"|"+type,"UTF-8"));
            return ADDRESS_REPORT+GET_TEMPALATE_LIST+"?"+"v="+URLEncoder.encode(userId+"|"+type,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Five fields: userId, page number, per-page count, then the start and end time strings.
     */
    public static String getVogyageManagementList(String userId,int loadingPage,int countPer,String startTime,String endTime){
        try {
            return ADDRESS_REPORT + GET_VOYAGE_MANAGERMENT_LIST +"?"+"v="+URLEncoder.encode((userId+"|"+loadingPage+
                    "|"+countPer+"|"+startTime+"|"+endTime),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Two fields: mmsi and voyageId; startSail and endSail below add a time as a third, decimal
     * field.
     */
    public static String judgeSail(String mmsi,String voyageId){
        try {
            return ADDRESS_REPORT + JUDGE_SAIL +"?"+"v="+URLEncoder.encode((mmsi+"|"+voyageId),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String startSail(String mmsi,String voyageId,long dateTiem){
        try {
            return ADDRESS_REPORT + START_SAIL +"?"+"v="+URLEncoder.encode((mmsi+"|"+voyageId+"|"+dateTiem),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public  static String endSail(String mmsi,String voyageId, long dateTime){
        try {
            return ADDRESS_REPORT + END_SAIL +"?"+"v="+URLEncoder.encode((mmsi+"|"+voyageId+"|"+dateTime),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Four fields, with type written as a decimal int. A "|" inside opinion would be read as an
     * extra field, since nothing escapes it before joining.
     */
    public static String setAuditing(String mmsi,String voyageId,int type,String opinion){
        try {
            return ADDRESS_REPORT + SET_AUDITING +"?"+"v="+URLEncoder.encode((mmsi+"|"+voyageId+"|"+type+"|"+opinion),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSailDetails(String mmsi, String voyageId) {
        try {
            return ADDRESS_REPORT + GET_SAIL_DETAILS +"?"+"v="+URLEncoder.encode((mmsi+"|"+voyageId),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Appends user, id and type as plain, unencoded parameters after the "?" that HTTP_MAP_H5
     * already ends with.
     */
    public static String getMapWebUrl(String user,String id, String type) {
        Log.d(TAG, "getMapWebUrl: "+HTTP_MAP_H5+"user="+user+"&"+"id="+id+"&"+"type="+type);
        return HTTP_MAP_H5+"user="+user+"&"+"id="+id+"&"+"type="+type;

    }

    public static String getTemplage(String id) {
        try {
            Log.d(TAG, "getTemplage: "+ADDRESS_REPORT+GET_TEMPLAGE+"?"+"v="+URLEncoder.encode(id,"UTF-8"));
            return ADDRESS_REPORT + GET_TEMPLAGE +"?"+"v="+URLEncoder.encode(id,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Two fields: userId and reportId.
     */
    public static String deleteDetail(String userId,String reportId) {
            try {
                return ADDRESS_REPORT + DELETE_REPORT +"?"+"v="+URLEncoder.encode((userId+"|"+reportId),"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
    }

    /**
     * mUnionId alone forms the encoded v value.
     */
    public static String getReportDetail(String mUnionId) {
        try {
            return ADDRESS_REPORT + GET_REPORT_DETAIL +"?"+"v="+URLEncoder.encode((mUnionId),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the bare endpoint with no v parameter; sendFeedBack, getShipList and getSubmitReport
     * do the same.
     */
    public static String getSetUserHeader(){
        Log.d(TAG, "getSetUserHeader: "+ADDRESS_REPORT + UPLOAD_IMG);
        return ADDRESS_REPORT + UPLOAD_IMG;
    }

    public static String sendFeedBack() {
        Log.d(TAG, "sendFeedBack: "+ADDRESS_REPORT + FEED_BACK);
        return ADDRESS_REPORT + FEED_BACK;
    }

    /**
     * The one-argument URLEncoder.encode uses the platform default charset instead of naming UTF-8
     * and throws no checked exception, which is why there is no try block here.
     */
    public static String getAssistant(String userId,String phone){
        String str = userId+"|"+phone+"|"+"2";
        Log.d(TAG, "getAssistant: "+HTTP_ADDRESS+ASSISTANT+"?"+"v="+URLEncoder.encode(str));
        return HTTP_ADDRESS+ASSISTANT+"?"+"v="+URLEncoder.encode(str);

    }

    public static String getShipList(){
        return ADDRESS_REPORT + GET_SHIP_LIST;
    }

    public static String getSubmitReport(){
        return ADDRESS_REPORT + SUBMIT_REPORT;
    }

}
