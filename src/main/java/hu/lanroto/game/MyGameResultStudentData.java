/*
 * Plain data holder for one student's game result: identity fields, creation date and a result
 * counter starting at 0.
 */
package hu.lanroto.game;

import java.util.Date;

public class MyGameResultStudentData
{
    public String nickname;
    public String email;
    public Date createdate;
    public String host1;
    public String host2;
    //---------------------------
    public int result_count = 0;
    //---------------------------
}
