/*
 * Factory that turns a collage layout number into a new fragment implementing CollageInterface,
 * with a separate class for each of the numbers 1 to 25.
 */
package com.solribex.collage;

public class Collage {



    /**
     * Numbers are one-based, matching the position CollageAdapter reports (its array index plus
     * one). So 1 gives CollageOne and 25 gives CollageTwentyFive.
     */
    public static CollageInterface getNewFragment(int layoutNumber) {
        CollageInterface ci = null;
        // Every call creates a new instance and nothing is cached.
        switch (layoutNumber) {
            case 1:
                ci = new CollageOne();
                break;
            case 2:
                ci = new CollageTwo();
                break;
            case 3:
                ci = new CollageThree();
                break;
            case 4:
                ci = new CollageFour();
                break;
            case 5:
                ci = new CollageFive();
                break;
            case 6:
                ci = new CollageSix();
                break;
            case 7:
                ci = new CollageSeven();
                break;
            case 8:
                ci = new CollageEight();
                break;
            case 9:
                ci = new CollageNine();
                break;
            case 10:
                ci = new CollageTen();
                break;
            case 11:
                ci = new CollageEleven();
                break;
            case 12:
                ci = new CollageTwelve();
                break;
            case 13:
                ci = new CollageThirteen();
                break;
            case 14:
                ci = new CollageFourteen();
                break;
            case 15:
                ci = new CollageFifteen();
                break;
            case 16:
                ci = new CollageSixteen();
                break;
            case 17:
                ci = new CollageSeventeen();
                break;
            case 18:
                ci = new CollageEighteen();
                break;
            case 19:
                ci = new CollageNineTeen();
                break;
            case 20:
                ci = new CollageTwenty();
                break;
            case 21:
                ci = new CollageTwentyOne();
                break;
            case 22:
                ci = new CollageTwentyTwo();
                break;
            case 23:
                ci = new CollageTwentyThree();
                break;
            case 24:
                ci = new CollageTwentyFour();
                break;
            case 25:
                ci = new CollageTwentyFive();
                break;
            // Any number outside 1 to 25, including 0 and negatives, falls through here and
            // returns null, so callers must check the result before using it as a fragment.
            default:
        }
        return ci;
    }
}
