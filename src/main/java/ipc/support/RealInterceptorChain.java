/*
 * Runs a request through a list of interceptors by index. Each proceed builds a chain for the next
 * index and passes it to the current interceptor, which continues by calling proceed on it. The
 * request, callback and async flag pass down unchanged. Example: with two interceptors, index 0
 * calls interceptor 0 with chain 1, chain 1 calls interceptor 1 with chain 2, and proceed on chain
 * 2 reports an error.
 */
package ipc.support;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.Interceptor;

import java.util.List;

/**
 * interceptor chain
 */
final class RealInterceptorChain implements Interceptor.Chain {

    private final Request request;

    private final int index;

    private final List<Interceptor> interceptors;

    private final Call.Callback callback;

    private final boolean async;

    RealInterceptorChain(List<Interceptor> interceptors, int index, Request request, Call.Callback callback, boolean async) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    @Override
    public Call.Callback callback() {
        return callback;
    }

    @Override
    public boolean isAsync() {
        return async;
    }

    @Override
    public void proceed() {
        int len = interceptors.size();
        // An index equal to the list size means every interceptor has passed the request on
        // without answering it.
        if (index < len) {
            RealInterceptorChain nextChain = new RealInterceptorChain(interceptors, index + 1, request, callback, async);
            interceptors.get(index).intercept(nextChain);
        } else {
            Response response = Response.error(request.getComponentName() + "#" + request.getActionName() + " cannot be proceeded");
            callback.onReceive(response);
        }
    }

    @Override
    public Request request() {
        return request;
    }
}
