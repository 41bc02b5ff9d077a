package lanrovex;

/**
 * Whether a clone's user is one the engine runs: the user is known (not -1) once the core process
 * recorded it for the stub process.
 */
public class UserCheck {

    public static boolean isAllowed(int userId) {
        return userId >= 0;
    }
}
