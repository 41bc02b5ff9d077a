package app.core;

/**
 * One row of the membership status table: for a status, whether each feature is granted (0),
 * denied (another value) or left to the bundled default (-1).
 */
public class MemberStatusConfig {
    public int status;
    public int statusFlag = -1;
    public int loginFlag = -1;
    public int payFlag = -1;
    public int vipFlag = -1;
}
