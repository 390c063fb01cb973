package family.guard;

import android.content.Context;

public abstract class BaseGuard implements Guard{
    protected Context context;
}
