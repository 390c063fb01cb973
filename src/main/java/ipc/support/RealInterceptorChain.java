package ipc.support;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.f_2;

import java.util.List;

/**
 * interceptor chain
 */
final class RealInterceptorChain implements f_2.a_2 {

    private final Request request;

    private final int index;

    private final List<f_2> interceptors;

    private final Call.Callback callback;

    private final boolean async;

    RealInterceptorChain(List<f_2> interceptors, int index, Request request, Call.Callback callback, boolean async) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    @Override
    public Call.Callback a() {
        return callback;
    }

    @Override
    public boolean b() {
        return async;
    }

    @Override
    public void c() {
        // Each step hands the interceptor at index a chain for index + 1. With two interceptors,
        // reaching index 2 means none answered.
        int len = interceptors.size();
        if (index < len) {
            RealInterceptorChain nextChain = new RealInterceptorChain(interceptors, index + 1, request, callback, async);
            interceptors.get(index).a(nextChain);
        } else {
            // The failure names the target, for example "Comp#act cannot be proceeded".
            Response response = Response.b(request.getComponentName() + "#" + request.getActionName() + " cannot be proceeded");
            callback.onReceive(response);
        }
    }

    @Override
    public Request request() {
        return request;
    }
}
