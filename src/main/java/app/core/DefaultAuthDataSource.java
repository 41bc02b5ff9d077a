package app.core;

import java.util.List;

/** AuthGuide's data source when none is handed in: there is no channel to fetch guide data. */
public class DefaultAuthDataSource implements AuthGuide.AuthDataSource {
    public final AuthGuide authGuide;

    public DefaultAuthDataSource(AuthGuide authGuide) {
        this.authGuide = authGuide;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public byte[] fetchData(String name, List<String> values, long time) {
        return null;
    }
}
