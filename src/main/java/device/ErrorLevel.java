package device;

import com.lormedor.common.util.Const;

/**
 * The severity levels of a v3 error (LormedorError.iLevel), as the server sends them.
 */
public final class ErrorLevel {

    /**
     * One shared instance, and the private constructor prevents others; each level reads its
     * string from Const at call time.
     */
    public static final ErrorLevel levels = new ErrorLevel();

    private ErrorLevel() {
    }

    public String notice() {
        return Const.INSTANCE.getRB_ERROR_NOTICE();
    }

    public String warning() {
        return Const.INSTANCE.getRB_ERROR_WARNING();
    }

    public String severe() {
        return Const.INSTANCE.getRB_ERROR_SEVERE();
    }

    public String abort() {
        return Const.INSTANCE.getRB_ERROR_ABORT();
    }
}
