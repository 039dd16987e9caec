/*
 * Keeps one user's running totals across sessions and folds each finished TFScore into them.
 * increment counts the session, adds the score's points to seconds or catches depending on its
 * dimension, counts its star level and adds its ribbons. It then calls computeScore, which
 * rebuilds score as a weighted sum using the SCORE_MULTIPLIER weights. Because score is rebuilt
 * from the counters rather than added to, any direct change to a counter needs a computeScore call
 * to bring score back in step.
 */
package com.garvomex.adhd.Data;

import com.garvomex.adhd.ADHDApplication;

import java.util.Date;

public class TFCumulativeScore
{

	/******************************************************* PUBLIC ENUMS *******************************************************/
	public static enum       SCORE_MULTIPLIER
	{
		/**
		 * From SECONDS onward, each weight is ten times the one before it, so one ribbon (100000)
		 * counts as much as ten three-star sessions (10000 each).
		 */
		SESSION(1), SECONDS(10), CATCHES(10), STARS_1(100), STARS_2(1000), STARS_3(10000), RIBBONS(100000);
		
		public int multiplier;
		SCORE_MULTIPLIER(int multiplier) { this.multiplier = multiplier; }
	}
	/******************************************************* PUBLIC ENUMS *******************************************************/
	
	/******************************************************* PUBLIC VARIABLES *******************************************************/
	public int 			user_id;
	public long			timestamp;
	public int 			score;
	public int			seconds;
	public int 			catches;
	public int 			stars_1;
	public int 			stars_2;
	public int 			stars_3;
	public int 			ribbons;
	public int			sessions;
	/******************************************************* PUBLIC VARIABLES *******************************************************/
	
	/******************************************************* *************** *******************************************************/
	
	/******************************************************* CONSTRUCTORS ******************************************************/
	/* DEFAULT */
	public TFCumulativeScore(int user_id)
	{
		// timestamp is left at 0 until the first increment sets it.
		this.user_id	= user_id;
		this.score		= 0;
		this.seconds	= 0;
		this.catches	= 0;
		this.stars_1	= 0;
		this.stars_2	= 0;
		this.stars_3	= 0;
		this.ribbons	= 0;
		this.sessions	= 0;
	}
	/* END DEFAULT */
	
	/* CONSTRUCTOR */
	public TFCumulativeScore(int user_id, long timestamp, int score, int seconds, int catches, int stars_1, int stars_2, int stars_3, int ribbons, int sessions)
	{
		this.user_id	= user_id;
		this.timestamp	= timestamp;
		this.score		= score;
		this.seconds	= seconds;
		this.catches	= catches;
		this.stars_1	= stars_1;
		this.stars_2	= stars_2;
		this.stars_3	= stars_3;
		this.ribbons	= ribbons;
		this.sessions	= sessions;
	}
	/* END CONSTRUCTOR */
	/******************************************************* CONSTRUCTORS ******************************************************/
	
	/******************************************************* PUBLIC METHODS ******************************************************/
	public void		increment(TFScore score)
	{
		/* update time stamp */
		timestamp = new Date().getTime();
		/* increment sessions */
		++sessions;
		/* increment dimension specific value */
		switch(score.dimension)
		{
		// BENCHMARK points add to seconds, and the five dimensions listed next add to catches. Any
		// other dimension adds to neither, though sessions, stars and ribbons are still counted.
		case BENCHMARK:			seconds += score.score;		break;
		case CALM_CONTROL: case FOCUS: case FLEXIBILITY: case SUSTAINING: case DISTRACTION: catches += score.score;	break;	
		}
		/* increment stars */
		switch(score.stars)
		{
		case 1:
			++stars_1;
			break;
		case 2:
			++stars_2;
			break;
		case 3:
			++stars_3;
			break;
		// A star value outside 1 to 3, such as 0, adds no star.
		default:
			break;
		}
		/* increment ribbons */
		ribbons += score.ribbons;
		/* update score */
		computeScore();
	}
	
	public int	   computeScore()
	{
		// Starting from zero makes repeated calls give the same result. For example, sessions 2,
		// seconds 30, stars_1 1 and all else 0 gives 2 + 300 + 100 = 402.
		score = 0;
		/* increment sessions */
		score += SCORE_MULTIPLIER.SESSION.multiplier * sessions;
		/* increment seconds */
		score += SCORE_MULTIPLIER.SECONDS.multiplier * seconds;
		/* increment catches */
		score += SCORE_MULTIPLIER.CATCHES.multiplier * catches;
		/* increment stars */
		score += SCORE_MULTIPLIER.STARS_1.multiplier * stars_1;
		score += SCORE_MULTIPLIER.STARS_2.multiplier * stars_2;
		score += SCORE_MULTIPLIER.STARS_3.multiplier * stars_3;
		/* increment ribbons */
		score += SCORE_MULTIPLIER.RIBBONS.multiplier * ribbons;
		/* return the updated score */
		return score;
	}
	/******************************************************* PUBLIC METHODS ******************************************************/
}
