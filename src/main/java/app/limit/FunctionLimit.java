package app.limit;

import applimit.AppLimit;

/**
 * The limit a mask is shown for. Type 1 is a time or game limit, 2 disabled time, 3 the phone
 * limit; limitType is the limit status (2 time, 1 game) for type 1.
 */
public final class FunctionLimit {
    private final int type;
    private final int limitType;
    private final AppLimit appLimit;

    public FunctionLimit(int type, int limitType, AppLimit appLimit) {
        this.type = type;
        this.limitType = limitType;
        this.appLimit = appLimit;
    }

    public int getType() {
        return type;
    }

    public int getLimitType() {
        return limitType;
    }

    public AppLimit getAppLimit() {
        return appLimit;
    }

    @Override
    public String toString() {
        return "FunctionLimit(type=" + type + ", limitType=" + limitType + ", appLimit=" + appLimit + ")";
    }
}
