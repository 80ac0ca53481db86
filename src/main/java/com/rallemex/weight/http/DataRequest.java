/*
 * Wraps each server call of the app as a fire-and-forget request whose result comes back as an
 * Android Message. Most methods copy their arguments into a string map, queue a Runnable on
 * ThreadPool that posts through HttpUtility, parse the reply with Gson or JSONObject, and send
 * exactly one Message to the caller's Handler. On success what is the caller's requestCode; on a
 * caught transport or parse failure it is REQUEST_ERROR. createRole and updateRole instead send
 * multipart forms through AsyncHttpClient and answer from its callbacks. register, createRole and
 * updateRole also write shared MyApp state (credentials, roleList) before the Message goes out, so
 * the Handler already sees the updated state.
 */
package com.rallemex.weight.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.bean.AdviceResult;
import com.rallemex.weight.bean.GetPwdResult;
import com.rallemex.weight.bean.LoginResult;
import com.rallemex.weight.bean.RecordResult;
import com.rallemex.weight.bean.RegisterResult;
import com.rallemex.weight.bean.RoleResult;
import com.rallemex.weight.bean.TheVersion;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 链接服务器的数据请求类
 */
public class DataRequest {
    /**
     * Log tag for the LogUtil output of this class.
     */
    protected static final String TAG = "DataRequest";
    /**
     * Message.what for a caught SageException or parse failure; obj then holds an error
     * description instead of a result. Callers should choose requestCodes other than -1 so the two
     * cases stay distinct. The AsyncHttpClient failure paths in createRole and updateRole do not
     * use this value.
     */
    public static final int REQUEST_ERROR = -1;
    public static final int JSON_ERROR = 1;
    /**
     * Created eagerly; the class keeps no per-request fields, so this one instance can serve every
     * call at once.
     */
    private static DataRequest dataRequest = new DataRequest();

    public static DataRequest getInstance() {
        return dataRequest;
    }

    /**
     * 获取柱状图数据
     */
    public void getDataMonth(final String rid, final String timestamp, final Handler handler,
                             final int requestCode) {
        // Built on the caller's thread and captured by the Runnable; nothing changes the map after
        // it is queued, so the worker reads exactly these two values.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("rid", rid);
        map.put("timestamp", timestamp);
        LogUtil.e(TAG, "rid==" + rid+"timestamp=="+timestamp);
        // The blocking HTTP call runs on a ThreadPool worker, keeping it off the caller's thread;
        // the method returns before any reply.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php/Weight/dataOfMonth";
                String jsonData;
                // Taken from the Message pool; each run fills and sends exactly one Message,
                // whether the call succeeds or one of the two caught exceptions occurs.
                Message message = Message.obtain();
                try {
                    // Blocks this worker until the POST completes; failures that HttpUtility
                    // reports as SageException land in the first catch.
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    LogUtil.e(TAG, "jsonData===" + jsonData);
                   
                    // Gson maps reply keys onto RecordResult's public fields by name; a key with
                    // no matching field is ignored and a missing key leaves the field null. An
                    // empty reply can parse to null, so Handlers should null-check obj even when
                    // what equals requestCode.
                    Gson gson = new Gson();
                    RecordResult recordResult = gson.fromJson(jsonData,
                            RecordResult.class);
                    message.what = requestCode;
                    message.obj = recordResult;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    // obj is whatever SageException.getError returns, not the exception itself.
                    message.obj = e.getError();

                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    // obj becomes a fixed parse-error String, so on this path the Handler receives
                    // text rather than a RecordResult.
                    message.obj = "解析json异常";
                }

                // Hands the Message to the Handler's thread; the result is processed there, not on
                // this worker.
                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);
    }

    /**
     * 上传体重
     */
    public void uploadWeight(String rid, String weight, String score,
                             String bmi, String changeWei, final Handler handler,
                             final int requestCode) {
        // changeWei is sent under the key changeWeight, the same name TestInfo uses for that
        // value.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("rid", rid);
        map.put("weight", weight);
        map.put("score", score);
        map.put("bmi", bmi);
        map.put("changeWeight", changeWei);
        LogUtil.e(TAG, " rid==" + rid + " weight=" + weight + " score=="
                + score + " bmi=" + bmi + "changeWei===" + changeWei);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php/Weight/createWeight";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    // Only the code field is read; optString never returns null, so on success obj
                    // is always a String, and an empty one when the reply lacks code.
                    JSONObject obj = new JSONObject(jsonData);
                    String code = obj.optString("code");

                    message.what = requestCode;
                    message.obj = code;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }

                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);

    }

    /**
     * 异常日志
     */
    public void uploadError(String uid, String error, final Handler handler,
                            final int requestCode) {
        // Sends the error text under content together with the uid; reply handling mirrors
        // uploadWeight, passing back only the code string.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("content", error);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php/User/log";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    JSONObject obj = new JSONObject(jsonData);
                    String code = obj.optString("code");

                    message.what = requestCode;
                    message.obj = code;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }
                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);

    }

    /**
     * 获取历史记录
     */
    public void GetRecord(String roleId, String pageIndex, String pageSize,
                          final Handler handler, final int requestCode) {
        // roleId goes out under rid, the same key getDataMonth and uploadWeight use; paging values
        // travel as strings exactly as given.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("rid", roleId);
        map.put("pageIndex", pageIndex);
        map.put("pageSize", pageSize);
        LogUtil.e(TAG, "rid==" + roleId + "pageIndex==" + pageIndex
                + "pageSize==" + pageSize);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php/Weight/getWeightList";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    LogUtil.e(TAG, "record=" + jsonData);
                    Gson gson = new Gson();
                    // Same RecordResult type as getDataMonth, so one Handler can receive both and
                    // must tell them apart by requestCode; weightList holds the requested page of
                    // TestInfo entries.
                    RecordResult recordResult = gson.fromJson(jsonData,
                            RecordResult.class);
                    message.what = requestCode;
                    message.obj = recordResult;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }
                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);

    }

    /**
     * 获取角色列表
     */
    public void getUserInfo(String uid, final Handler handler,
                            final int requestCode) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php//UserInfo/getUserInfo";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    Gson gson = new Gson();
                    // Roles arrive as Role objects in roleList; unlike createRole and updateRole,
                    // nothing here writes MyApp.roleList, so storing them is left to the Handler.
                    RoleResult roleResult = gson.fromJson(jsonData,
                            RoleResult.class);
                    message.what = requestCode;
                    message.obj = roleResult;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }
                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);

    }

    /**
     * 注册
     */
    public void register(final String phone, final String pwd,
                         final Handler handler, final int requestCode) {
        // phone and pwd are captured because a successful reply copies them into MyApp on the
        // worker thread.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("pwd", pwd);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php//Registration/register";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    Gson gson = new Gson();
                    RegisterResult registerInfo = gson.fromJson(jsonData,
                            RegisterResult.class);
                    message.what = requestCode;
                    message.obj = registerInfo;
                    // Credentials are stored only when the reply parses and its code is exactly
                    // "1"; any other code, a null parse result or a caught exception leaves MyApp
                    // unchanged.
                    if (registerInfo != null) {
                        String code = registerInfo.code;
                        if ("1".equals(code)) {
                            // Written before sendMessage, so a Handler reading MyApp.phone and
                            // MyApp.pwd after this Message sees the new values.
                            MyApp.getInstance().phone = phone;
                            MyApp.getInstance().pwd = pwd;
                        }
                    }
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }
                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);

    }

    /**
     * 登录
     */
    public void login(final String phone, final String pwd,
                      final Handler handler, final int requestCode) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("pwd", pwd);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php/Login/userLogin";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    Gson gson = new Gson();
                    // Unlike register, login stores nothing in MyApp; the uid and roleInfo in
                    // LoginResult reach only the Handler, which keeps what it needs.
                    LoginResult loginInfo = gson.fromJson(jsonData,
                            LoginResult.class);
                    message.what = requestCode;
                    message.obj = loginInfo;

                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }
                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);
    }

    /**
     * 忘记密码
     */
    public void GetPwd(String phone, final Handler handler, final int requestCode) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php/Registration/forget";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    Gson gson = new Gson();
                    // The user_id and pwd fields are passed to the Handler as received, with no
                    // change to MyApp.
                    GetPwdResult getPwdResult = gson.fromJson(jsonData,
                            GetPwdResult.class);
                    message.what = requestCode;
                    message.obj = getPwdResult;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }
                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);

    }

    /**
     * 用户反馈
     */
    public void sendAdivce(final String uid, final String content,
                           final int requestCode, final Handler handler) {
        // The argument order differs here: requestCode comes before handler, the reverse of every
        // other method in this class.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        // A fixed prefix is put in front of the text, so content abc is sent as that prefix
        // followed directly by abc.
        map.put("content", "来自weight:" + content);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php/User/suggest";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    Gson gson = new Gson();
                    AdviceResult result = gson.fromJson(jsonData,
                            AdviceResult.class);
                    message.what = requestCode;
                    message.obj = result;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }
                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);

    }

    /**
     * 创建角色
     */
    public void createRole(String path, String sex, String name,
                           String birthday, String height, String target, final String uid,
                           final Handler handler, final int requestCode) {

        // TextUtils.isEmpty treats null and "" alike; either way file stays null and no img part
        // is added.
        File file = null;
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        }
        // Created before the request starts and captured by both callbacks, which fill and send
        // it.
        final Message message = Message.obtain();
        // A new AsyncHttpClient per call; the request runs asynchronously through that library
        // rather than ThreadPool, and this method returns before any reply.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // put with a File declares FileNotFoundException; img is the last field added, so a
        // missing file drops only the image and the log line, and the text fields are still
        // posted.
        try {
            requestParams.put("uid", uid);
            requestParams.put("name", name);
            requestParams.put("sex", sex);
            requestParams.put("birthday", birthday);
            requestParams.put("height", height);
            // target is sent under the key weight and later stored in User.weight.
            requestParams.put("weight", target);
            if (file != null) {
                requestParams.put("img", file);
            }
            LogUtil.e(TAG, "pic=" + path + "  uid=" + uid + "  name=" + name
                    + "  sex=" + sex + "  birthday=" + birthday + "  height="
                    + height + " weight=" + target);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 返回json对象
        httpClient.post("http://www.weight-service.example/api.php/Role/createRole",
                requestParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String result) {
                        super.onSuccess(statusCode, result);
                        JSONObject jsonObj;
                        try {
                            LogUtil.e(TAG, "CREAT " + result);
                            jsonObj = new JSONObject(result);
                            // optString returns an empty string for a missing key instead of
                            // throwing, so only a body that is not a JSON object reaches the
                            // catch.
                            String code = jsonObj.optString("code");
                            String pic = jsonObj.optString("pic");
                            String roleId = jsonObj.optString("role_id");

                            // The entry combines the request arguments with the server's role_id
                            // and pic, so MyApp.roleList gains the new role without a refetch.
                            User role = new User();
                            role.roleid = roleId;
                            role.userId = uid;
                            role.name = name;
                            role.height = height;
                            role.birthday = birthday;
                            role.sex = sex;
                            role.pic = pic;
                            role.weight = target;
                            // Only code "1" appends to MyApp.roleList; other codes still reach the
                            // Handler as obj but leave the list unchanged.
                            if ("1".equals(code)) MyApp.getInstance().roleList.add(role);
                            message.obj = code;
                            message.what = requestCode;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            message.what = REQUEST_ERROR;
                            message.obj = "解析json异常";
                        }

                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        // A transport failure reports what equal to requestCode, not
                        // REQUEST_ERROR, with obj "-5"; the Handler can tell it from a server
                        // reply only by this obj value.
                        super.onFailure(arg0);
                        message.obj = "-5";
                        message.what = requestCode;
                        handler.sendMessage(message);
                    }
                });

    }

    /**
     * 修改角色
     */
    public void updateRole(final String pic0, String path, final String sex,
                           final String name, final String birthday, final String height,
                           final String target, final String rid, final Handler handler, final int requestCode) {
        Log.e("tag", "rid=" + rid);
        // Same optional-image rule as createRole: an empty or null path sends no img part.
        File file = null;
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        }
        final Message message = Message.obtain();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        try {
            // The role is addressed by rid rather than uid; the stored entry takes its user id
            // from MyApp.uid instead.
            requestParams.put("rid", rid);
            requestParams.put("name", name);
            requestParams.put("sex", sex);
            requestParams.put("birthday", birthday);
            requestParams.put("height", height);
            requestParams.put("weight", target);
            if (file != null) {
                requestParams.put("img", file);
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }

        // 返回json对象
        httpClient.post("http://www.weight-service.example/api.php/Role/updateRole",
                requestParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String result) {
                        super.onSuccess(statusCode, result);

                        JSONObject jsonObj;
                        try {
                            LogUtil.e(TAG, "CREAT " + result);
                            jsonObj = new JSONObject(result);
                            String code = jsonObj.optString("code");
                            String pic = jsonObj.optString("pic");
                            User role = new User();
                            role.roleid = rid;
                            role.userId = MyApp.getInstance().uid;
                            role.name = name;
                            role.birthday = birthday;
                            role.height = height;
                            role.sex = sex;
                            role.weight = target;
                            // The reply's pic wins when present; if it is missing or empty,
                            // role.pic keeps pic0, the picture the caller already had.
                            if (TextUtils.isEmpty(pic)) {
                                role.pic = pic0;
                            } else {
                                role.pic = pic;
                            }

                            // Replaces the entry at MyApp.currentPos, so currentPos must be a
                            // valid index into roleList and still point at the edited role when
                            // the reply arrives; set throws otherwise.
                            if ("1".equals(code)) MyApp.getInstance().roleList.set(
                                    MyApp.getInstance().currentPos, role);
                            message.obj = code;
                            message.what = requestCode;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            message.what = REQUEST_ERROR;
                            message.obj = "解析json异常";
                        }

                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        super.onFailure(arg0);
                        // Same "-5" failure convention as in createRole, again with what equal to
                        // requestCode.
                        message.obj = "-5";
                        message.what = requestCode;
                        handler.sendMessage(message);
                    }
                });

    }

    /**
     * 删除角色
     */
    public void DeleRole(String rid, final Handler handler,
                         final int requestCode) {
        // Only the code string comes back; MyApp.roleList is not changed here, unlike in
        // createRole and updateRole, so keeping the local list in step is left to the Handler.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("rid", rid);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                String urlAddress = "http://www.weight-service.example/api.php/Role/delRole";
                String jsonData;
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, params);
                    JSONObject obj = new JSONObject(jsonData);
                    // optString yields a non-null String, so obj on success is always a String,
                    // empty when the reply lacks code.
                    String state = obj.optString("code");

                    message.what = requestCode;
                    message.obj = state;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }
                handler.sendMessage(message);

            }
        };

        ThreadPool.getInstance().addTask(runnable);

    }

    /**
     * 获取版本号
     */
    public void getVersion(final Handler handler, final int requestCode) {
        // No parameters are added; the POST is sent with an empty map.
        final Map<String, String> map = new HashMap<String, String>();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String urlAddress = "http://www.weight-service.example/api.php/Login/getVersion";
                String jsonData;
                Message message = Message.obtain();
                try {
                    jsonData = HttpUtility.getInstance().executeNormalTask(
                            HttpMethod.Post, urlAddress, map);
                    LogUtil.e("123456", "version jsonData=" + jsonData);
                    Gson gson = new Gson();
                    // The nested Version holds one version string per client platform; it stays
                    // null if the reply has no version key.
                    TheVersion result = gson.fromJson(jsonData,
                            TheVersion.class);
                    message.what = requestCode;
                    message.obj = result;
                } catch (SageException e) {
                    e.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = e.getError();

                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    message.what = REQUEST_ERROR;
                    message.obj = "解析json异常";
                }

                handler.sendMessage(message);
            }
        };
        ThreadPool.getInstance().addTask(runnable);

    }

}
