/*
 * Coroutine continuation base that keeps its own CoroutineContext, taken from the completion when
 * none is given, and caches the interceptor's wrapped continuation. intercepted() asks the
 * context's ContinuationInterceptor once and reuses the result. It falls back to this continuation
 * when there is no interceptor or the interceptor returns null. releaseIntercepted() hands a
 * cached wrapper back to the interceptor and then stores CompletedContinuation, so later
 * intercepted() calls return that marker instead of intercepting again.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;

public abstract class ContextContinuation extends BaseContinuationImpl {
	private final CoroutineContext context;
	/**
	 * Lazily caches the intercepted continuation. After a release it holds CompletedContinuation,
	 * which intercepted() then returns.
	 */
	private transient Continuation<Object> cachedContinuation;

	@Override
	protected void releaseIntercepted() {
		Continuation<Object> c = this.cachedContinuation;
		if (c != null && c != this) {
			CoroutineContext.Element element = this.getContext().get(ContinuationInterceptor.Key);
			if (element == null) {
				throw new NullPointerException();
			}

			((ContinuationInterceptor) element).releaseInterceptedContinuation(c);
		}

		this.cachedContinuation = CompletedContinuation.INSTANCE;
	}

	public final Continuation<Object> intercepted() {
		Continuation<Object> cb = cachedContinuation;
		if (cb == null) {
			final ContinuationInterceptor i = getContext().get(ContinuationInterceptor.Key);
			if(i == null || (cb = i.interceptContinuation(this)) == null) {
				cb = this;
			}
			cachedContinuation = cb;
		}
		return cb;
	}

	@Override
	public CoroutineContext getContext() {
		CoroutineContext _context;
		// A null context, which comes from a null completion in the one-argument constructor,
		// surfaces here as NullPointerException.
		if( (_context = context) == null) throw new NullPointerException();
		return _context;
	}

	public ContextContinuation(Continuation<Object> completion, CoroutineContext _context) {
		super(completion);
		this.context = _context;
	}

	public ContextContinuation(Continuation<Object> completion) {
		this(completion, completion != null ? completion.getContext() : null);
	}
}
