/*
 * Talks first to the main server and then to the worker server it names. requestWorkerServer posts
 * common device parameters to the main server and parses the reply into a NetworkStorage holding
 * the worker URL and sending limits. The callback, when given, receives a storage that is never
 * null. sendMetrics takes that storage and a list of MetricsStorage, waits for the device ids, and
 * merges the storages into one UserStorages batch. It then posts them one at a time to the
 * worker's /core endpoint, each success starting the next send. When there is no worker, or a send
 * fails, the unsent storages are handed back to the SDK client's user storages.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.data.CommonParams;
import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.network.WorkerServerCallback;
import com.eltenix.core.utils.DeviceIdsCallback;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.storage.UserStorages;
import com.eltenix.core.utils.log.CoreLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkerServerSender {

    public static final String TAG = WorkerServerSender.class.getSimpleName();

    public static void requestWorkerServer(final Context context, final WorkerServerCallback callback) {
        // The cached storage may be null, for example when nothing has been saved yet. In that
        // case a null config version is sent, and the reply handler reuses this value for results
        // 0 and 2.
        NetworkStorage localStorage = IOUtils.loadStorage(context, NetworkStorage.class, NetworkStorage.TAG, true);
        String mainServer = NetworkConsts.MAIN_SERVER + "/web";
        Request request = new Request(mainServer);
        request.addParameter("f", "get_worker_server_url_v3");
        request.addParameter("id", SDKClient.getInstance().getApplicationKey());
        request.setNeedSigned(true);

        CommonParams commonParams = new CommonParams(context, localStorage != null ? localStorage.getConfigVersion() : null);
        request.setPostData(commonParams.toJSON().toString().getBytes());

        new CoreAsyncTask(new OnRequestSend() {
            @Override
            public void OnSend(Response response) {
                NetworkStorage storage = null;
                try {
                    String responseMessage = response.getResponseMessage();
                    // A null or empty body skips parsing, and a default NetworkStorage is built
                    // below.
                    if (responseMessage != null && !responseMessage.equals("")) {
                        JSONObject responseJson = new JSONObject(response.getResponseMessage());
                        // A missing result defaults to -1 and goes down the failure branch.
                        int result = responseJson.optInt("result", -1);
                        String worker = responseJson.optString("worker");
                        int timeForRequest = responseJson.optInt("timeForRequest");
                        int countForRequest = responseJson.optInt("countForRequest");
                        int eventParamsCount = responseJson.optInt("eventParamsCount");

                        // Result 0 reuses the cached storage, 1 builds a new one from the reply,
                        // and 2 keeps the cached one but clears its excluded items and config
                        // version. Any other non-negative value leaves storage null. In each
                        // non-negative case the worker URL, time and count limits, event params
                        // count and custom UDID flag are then overwritten from this reply.
                        if (result >= 0) {
                            switch (result) {
                                case 0:
                                    // keep stored data
                                    storage = localStorage;
                                    break;
                                case 1:
                                    // update data
                                    storage = new NetworkStorage(responseJson);
                                    break;
                                case 2:
                                    // clear data
                                    storage = localStorage;
                                    if (storage != null) {
                                        storage.clearExcluded();
                                        storage.clearConfigVersion();
                                    }
                                    break;
                            }
                            // Covers result 0 or 2 when nothing was cached, as well as unlisted
                            // non-negative results.
                            if (storage == null)
                                storage = new NetworkStorage();
                            storage.setWorker(worker);
                            storage.setTimeForRequest(timeForRequest);
                            storage.setCountForRequest(countForRequest);
                            storage.setEventParamsCount(eventParamsCount);

                            // Flag of using custom UDID
                            storage.setUseCustomUdid(responseJson.optBoolean("useCustomUDID", false));
                        } else {
                            // fail
                            storage = new NetworkStorage(responseJson);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the null check below supplies a default
                    // storage if none was built.
                    CoreLog.e("ElteNix", "", e);
                }

                if (storage == null)
                    storage = new NetworkStorage();

                // With no callback the parsed storage is simply dropped.
                if (callback != null)
                    callback.onResult(storage);
            }
        }).execute(request);
    }

    public static void sendMetrics(Context context, final NetworkStorage networkStorage, final ArrayList<MetricsStorage> storagesList) {

        // With no storage or an empty worker URL nothing is sent, and the whole list is stored
        // back.
        if ((networkStorage == null || networkStorage.getWorker().length() == 0)) {
            CoreLog.i(TAG, "Not active node server. Save ...");
            saveMetricsStorages(storagesList);
            return;
        }

        // Sending waits for the asynchronous device id lookup, and the ids it returns go into
        // every request of this batch.
        DeviceUtils.getDeviceIDs(context, new DeviceIdsCallback() {
            @Override
            public void onDeviceIds(String deviceId, String prevDeviceId) {
                UserStorages batch = new UserStorages();
                batch.setDeviceId(deviceId);
                batch.setPrevDeviceId(prevDeviceId);

                batch.setNetworkStorage(networkStorage);
                batch.setMetricsStorages(storagesList);

                // Merging and user id propagation run once, before the first storage is polled.
                batch.mergeMetricsStorages();

                batch.propagateUserIds();

                sendMetricsStorage(batch);
            }
        });

    }

    /**
     * Forms a chain of sends. Each call polls one storage, and on HTTP 200 the response handler
     * calls this method again for the next one. The chain ends when the poll returns null, or on
     * any other status code. In that case the failed storage is put back with the rest and
     * everything is saved.
     */
    private static void sendMetricsStorage(final UserStorages batch) {
        final MetricsStorage metricsStorage = batch.pollMetricsStorage();
        NetworkStorage networkStorage = batch.getNetworkStorage();
        if (metricsStorage != null) {

            // When the flag from requestWorkerServer is set, the storage's own user ids are sent
            // as cuid and pcuid in addition to the device ids.
            boolean useCustomUdid = networkStorage.isUseCustomUdid();

            String postData = metricsStorage.toJSON().toString();

            Request request = new Request(networkStorage.getWorker() + "/core");
            request.addParameter("id", SDKClient.getInstance().getApplicationKey());
            request.addParameter("uid", batch.getDeviceId());
            request.addParameter("prev", batch.getPrevDeviceId());

            if (useCustomUdid) {
                request.addParameter("cuid", metricsStorage.getUserId());
                request.addParameter("pcuid", metricsStorage.getPrevUserId());
            }

            request.setNeedSigned(true);

            request.setPostData(postData.getBytes());
            new CoreAsyncTask(new OnRequestSend() {
                @Override
                public void OnSend(Response response) {
                    if (response.getResponseCode() == 200) {
                        CoreLog.i("ElteNix", "Metric storage has been send successfully");
                        sendMetricsStorage(batch);
                    } else {
                        ArrayList<MetricsStorage> metricsStorages = batch.getMetricsStorages();
                        // Index 0 places the failed storage ahead of the storages that
                        // getMetricsStorages returns before the list is saved.
                        metricsStorages.add(0, metricsStorage);
                        saveMetricsStorages(metricsStorages);
                    }
                }
            }).execute(request);
        }
    }

    /**
     * Puts the list back into the client's user storages, ahead of the storages kept there.
     */
    private static void saveMetricsStorages(ArrayList<MetricsStorage> storagesList) {
        SDKClient.getInstance().getUsersStorages().addStorages(storagesList);
    }

}
