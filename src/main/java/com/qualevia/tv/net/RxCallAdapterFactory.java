/*
 * Plugs into Retrofit as a call-adapter factory so that service methods can return an rx
 * Observable or Single. get picks an adapter from the declared return type. createAdapter then
 * chooses among three adapters by the first type argument: Response, Result or a plain body type.
 * Each adapter starts from CallOnSubscribe, which runs a clone of the Call synchronously and emits
 * its Response. Connection, DNS and timeout failures are rewrapped as ApiException with a display
 * message before they reach subscribers, and Single return types reuse the Observable adapters
 * through SingleCallAdapters.wrap.
 */
package com.qualevia.tv.net;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;

public class RxCallAdapterFactory extends CallAdapter.Factory {
    private static final String networkMsg = "网络不给力";
    private static final String timeOutMsg = "连接超时";
    private static final String unknownMsg = "未知错误";

    /** Returns an instance which creates synchronous observables that do not operate on any scheduler by default. */
    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private RxCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);

        boolean isSingle = false;

        if ("rx.Single".equals(rawType.getCanonicalName())) {
            isSingle = true;
        }

        boolean isObservable = rawType == Observable.class;

        // Stays null for any other raw type; a null return tells Retrofit this factory does not
        // handle the method, so Retrofit moves on to the next registered factory.
        CallAdapter callAdapter = null;
        if (isObservable || isSingle) {

            // A raw Observable or Single carries no element type, so there is nothing to derive
            // responseType from; rejecting it here fails while Retrofit builds the method's
            // adapter instead of when a call runs.
            if (!(returnType instanceof ParameterizedType)) {
                String name = isSingle ? "Single" : "Observable";
                throw new IllegalStateException(
                    name + " return type must be parameterized " + "as " + name + "<Foo> or " + name + "<? extends Foo>");
            }

            callAdapter = createAdapter(returnType);

            // The Observable adapter is built first and then wrapped, so Single<Response<Foo>>,
            // Single<Result<Foo>> and Single<Foo> behave like their Observable forms.
            if (isSingle) {
                callAdapter = SingleCallAdapters.wrap(callAdapter);
            }
        }

        return callAdapter;
    }

    /**
     * Reads the first type argument of the return type and picks the adapter from it. For example,
     * Observable<Response<User>> gives a ResponseCallAdapter whose responseType is User,
     * Observable<Result<User>> gives a ResultCallAdapter with User, and Observable<User> gives a
     * BodyCallAdapter with User. responseType is the type that Retrofit's converters must produce
     * from the body.
     */
    private CallAdapter<Observable<?>> createAdapter(Type returnType) {
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = getRawType(observableType);
        CallAdapter<Observable<?>> callAdapter =  null;

        if (rawObservableType == Response.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized"
                    + " as Response<Foo> or Response<? extends Foo>");
            }
            Type responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
            callAdapter =  new ResponseCallAdapter(responseType);
        }else if (rawObservableType == Result.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Result must be parameterized"
                    + " as Result<Foo> or Result<? extends Foo>");
            }
            Type responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
            callAdapter =  new ResultCallAdapter(responseType);
        }else {
            callAdapter = new BodyCallAdapter(observableType);
        }

        return callAdapter;
    }

    /**
     * Emits a Result for every call. A response of any HTTP status becomes Result.response, and
     * any error from CallOnSubscribe, including the ApiException wrappers, becomes Result.error
     * through onErrorReturn, so call failures arrive as items rather than as onError.
     */
    static final class ResultCallAdapter implements CallAdapter<Observable<?>> {
        private final Type resultType;

        ResultCallAdapter(Type resultType) {
            this.resultType = resultType;
        }

        @Override
        public Type responseType() {
            return resultType;
        }

        @Override
        public <R> Observable<Result<R>> adapt(Call<R> call) {
            return adaptResult(call);
        }

        public <R> Observable<Result<R>> adaptResult(Call<R> call) {
            return  Observable.create(new CallOnSubscribe<>(call))
                .map(
                    new rx.functions.Func1<Response<R>, Result<R>>() {
                        @Override public Result<R> call(Response<R> response) {

                            return toResult(response);
                        }

                        public Result<R> toResult(Response<R> response) {
                            return Result.response(response);
                        }
                    })
                .onErrorReturn(new rx.functions.Func1<Throwable, Result<R>>() {
                    @Override
                    public Result<R> call(Throwable throwable) {

                        return toError(throwable);
                    }

                    public Result<R> toError(Throwable throwable) {
                        return Result.error(throwable);
                    }
                });

        }
    }

    /**
     * Passes the raw Response through unchanged, so non-2xx statuses arrive through onNext and
     * only failures to execute the call reach onError.
     */
    static final class ResponseCallAdapter implements CallAdapter<Observable<?>> {
        private final Type valueType;

        ResponseCallAdapter(Type valueType) {
            this.valueType = valueType;
        }

        @Override
        public Type responseType() {
            return valueType;
        }

        @Override
        public <R> Observable<Response<R>> adapt(Call<R> call) {
            return adaptResponse(call);
        }

        public <R> Observable<Response<R>> adaptResponse(Call<R> call) {
            return Observable.create(new CallOnSubscribe<>(call));
        }
    }

    /**
     * Unwraps the body: flatMap turns a successful (2xx) response into its body and any other
     * status into an HttpException error, so subscribers get either the converted body or an
     * error.
     */
    static final class BodyCallAdapter implements CallAdapter<Observable<?>> {
        private final Type valueType;

        BodyCallAdapter(Type valueType) {
            this.valueType = valueType;
        }

        @Override
        public Type responseType() {
            return valueType;
        }

        @Override
        public <R> Observable<R> adapt(Call<R> call) {
            return adaptBody(call);
        }

        public <R> Observable<R> adaptBody(Call<R> call) {
            return Observable.create(new CallOnSubscribe<>(call))
                .flatMap(new rx.functions.Func1<Response<R>, Observable<R>>() {
                    @Override
                    public Observable<R> call(Response<R> response) {

                        return toBody(response);
                    }

                    public Observable<R> toBody(Response<R> response) {
                        if (response.isSuccessful()) {
                            return Observable.just(response.body());
                        } else {
                            return Observable.error(new HttpException(response));
                        }
                    }
                });
        }
    }

    /**
     * Bridges one Retrofit Call to one emission. Each subscription runs the request synchronously
     * on the subscribing thread, emits the Response once and then completes, or else reports a
     * single error.
     */
    static final class CallOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
        private final Call<T> call;

        CallOnSubscribe(Call<T> call) {
            this.call = call;
        }

        @Override
        public void call(final rx.Subscriber<? super Response<T>> subscriber) {
            // Since Call is a one-shot type, clone it for each new subscriber.
            final Call<T> clonedCall = call.clone();
            // Registered before execute, so unsubscribing while the request is blocked cancels the
            // in-flight clone.
            subscriber.add(rx.subscriptions.Subscriptions.create(new rx.functions.Action0() {
                @Override
                public void call() {
                    clonedCall.cancel();
                }
            }));

            try {
                Response<T> response = clonedCall.execute();
                // Checked after the blocking call because the subscriber may have unsubscribed
                // while it waited; without the check, a subscriber that no longer wants data would
                // still receive it.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                }
            } catch (Throwable t) {
                com.orhanobut.logger.Logger.e(t.getMessage(), new Object[0]);
                // Rethrows errors that RxJava treats as fatal instead of routing them to onError;
                // every other error continues to the mapping below.
                rx.exceptions.Exceptions.throwIfFatal(t);
                ApiException exception = null;
                // Connection-refused and unknown-host failures share networkMsg, and timeouts get
                // timeOutMsg. For example, a SocketTimeoutException reaches onError as an
                // ApiException whose display message is timeOutMsg, while any other Throwable is
                // passed on unwrapped.
                if (t instanceof ConnectException || t instanceof UnknownHostException) {
                    exception = new ApiException(t);
                    exception.setDisplayMessage(networkMsg);

                } else if (t instanceof SocketTimeoutException) {
                    exception = new ApiException(t);
                    exception.setDisplayMessage(timeOutMsg);
                }

                if (!subscriber.isUnsubscribed()) {
                    if (exception != null) {
                        subscriber.onError(exception);
                    } else {
                        subscriber.onError(t);
                    }

                }
                // Returns so that onCompleted is not sent after onError, keeping the Rx rule of a
                // single terminal event.
                return;
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }
    }
}
