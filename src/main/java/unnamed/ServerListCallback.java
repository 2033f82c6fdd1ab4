package unnamed;

import com.drasano.marsproxy.bean.ServerBaseBean;

import java.util.List;

/**
 * Answer of ProxyConnectManager.fetchVpsConfig: the server list, or an error.
 */
public interface ServerListCallback {
    void onSuccess(List<ServerBaseBean> list);

    void onError();
}
