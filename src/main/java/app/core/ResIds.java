/*
 * Keeps three fixed tables of integer ids, one each for leaderboards, achievements and events. An
 * id is picked by its position, so reordering an array changes which id each position refers to.
 */
package app.core;

// Android resource ids
public class ResIds {

    public static final int[] leaderboardIds = {2131492986, 2131492988, 2131492987};

    public static final int[] achievementIds = {2131492906, 2131492919, 2131492913, 2131492922,
            2131492912, 2131492914, 2131492923, 2131492917, 2131492908, 2131492907,
            2131492910, 2131492909, 2131492915, 2131492911, 2131492904, 2131492921,
            2131492926, 2131492903, 2131492905, 2131492918, 2131492920, 2131492916,
            2131492925, 2131492924};

    public static final int[] eventIds = {2131492966, 2131492970, 2131492968, 2131492967,
            2131492969, 2131492960, 2131492965, 2131492963, 2131492959, 2131492962,
            2131492957, 2131492958, 2131492964, 2131492961};
}
