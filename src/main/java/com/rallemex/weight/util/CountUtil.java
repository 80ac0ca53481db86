/*
 * Turns a weight into a BMI for the user selected in MyApp, grades that BMI as a score peaking at
 * 100 and as a band index, and scales a score by a resource value for display. The band index
 * picks which of five resource offsets changeIndex applies to a marker and its label before the
 * next draw. Rounding is shared through floatToInt.
 */
package com.rallemex.weight.util;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.R;
import com.rallemex.weight.bean.User;

import java.util.List;

/**
 * 计算分数管理器
 * 
 */
public class CountUtil {


    /**
     * 更改坐标位置
     * @param tv_bmiVal
     * @param iv_coord
     * @param iv_bmi
     * @param index
     */
    public static void changeIndex(final TextView tv_bmiVal,final ImageView iv_coord, final ImageView iv_bmi, final int index) {
        // 坐标点
        ViewTreeObserver vto = iv_bmi.getViewTreeObserver();
        // The listener removes itself once it has set the offset, which the views keep. Returning
        // true lets the draw go ahead. An index outside 0 to 4 leaves both views where they are.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {
                iv_bmi.getViewTreeObserver().removeOnPreDrawListener(this);
                iv_bmi.getMeasuredWidth();
                if (index == 0) {
                	// Each offset is a string resource parsed as a whole number of pixels; a
                	// non-integer value would throw NumberFormatException inside the draw
                	// callback.
                	int coord_x0 = Integer.parseInt(MyApp.getInstance().getResources().getString(R.string.coord_x0));
                    iv_coord.setTranslationX(coord_x0);
                    tv_bmiVal.setTranslationX(coord_x0);
                } else if (index == 1) {
                	int coord_x1 = Integer.parseInt(MyApp.getInstance().getResources().getString(R.string.coord_x1));
                	iv_coord.setTranslationX(coord_x1);
                    tv_bmiVal.setTranslationX(coord_x1);
                } else if (index == 2) {
                	int coord_x2 = Integer.parseInt(MyApp.getInstance().getResources().getString(R.string.coord_x2));
                	iv_coord.setTranslationX(coord_x2);
                	tv_bmiVal.setTranslationX(coord_x2);
                } else if (index == 3) {
                	int coord_x3 = Integer.parseInt(MyApp.getInstance().getResources().getString(R.string.coord_x3));
                	iv_coord.setTranslationX(coord_x3);
                	tv_bmiVal.setTranslationX(coord_x3);
                } else if (index == 4) {
                	int coord_x4= Integer.parseInt(MyApp.getInstance().getResources().getString(R.string.coord_x4));
                	iv_coord.setTranslationX(coord_x4);
                	tv_bmiVal.setTranslationX(coord_x4);
                }
                return true;
            }
        });

    }

    /**
     * 得到BMI身体质量较数
     * 
     * @param weight
     *            体重
     * @return bmi
     */
    public static float getBmi(String weight) {
    	// Reads the user at currentPos in MyApp's list; an out-of-range position throws
    	// IndexOutOfBoundsException.
    	List<User> roleList = MyApp.getInstance().roleList;
    	int pos =MyApp.getInstance().currentPos;
    	User role = roleList.get(pos);
        String height = role.height;
        float bmi = 0;
        // With no height the BMI stays 0 and the weight is never parsed.
        if (height == null) {
            bmi = 0;
        } else {
        	Float wei = Float.parseFloat(weight); 
        	// Height is scaled by 1/100 before squaring: weight 70 and height 175 give 70 / (1.75
        	// × 1.75) ≈ 22.86.
        	Float hei = Float.parseFloat(height)/100;
        	bmi = wei / (hei*hei);
        }
        return bmi;
    }

    /**
     * 得到分数 
     * @param _bmi
     * @return
     */
    public static float getScore(String _bmi) {
    	
        float sco = 0;
        float bmi =Float.parseFloat(_bmi);
        // Inside 18.5 to 25 the score is 100 at 21.75 and loses one rounded point per 0.1625 away,
        // so both edges, 3.25 off, score 80; for 22.86, 1.11 / 0.1625 ≈ 6.83 rounds to 7, giving
        // 93.
        if(bmi>=18.5&&bmi<=25){
        	if(bmi>21.75){
        		float a = (float) (bmi-21.75);
        		float b = (float) (a/0.1625);	
        		int c = floatToInt(b);
        		sco = 100-c;
        	}else if(bmi<21.75){
        		float d = (float) (21.75-bmi);
        		float e = (float) (d/0.1625);	
        		int f = floatToInt(e);
        		sco = 100-f;
        	}else{
        		sco = 100;
        	}
        }else if(bmi>25){
        		// Beyond the band it loses one unrounded point per 0.2 from 80, so BMI 27 scores
        		// 70 and extreme values go negative.
        		float a = (float)(bmi-25);
        		float b = (float)(a/0.2);
        		sco = 80-b;
        }else if(bmi<18.5){
        		float d = 18.5f-bmi;
        		float e = (float) (d/0.2);	
        		sco = 80-e;
        	}
        
        
        return sco;
    }

    /**
     * NaN fails every comparison, so only it reaches index 5, for which changeIndex leaves the
     * views where they are.
     */
    public static int getBmiIndex(float bmi) {
        int index = 0;
        if (bmi < 18.5) { // <18.5
            index = 0;
        } else if (bmi >= 18.5 && bmi <= 25) {// 18.5-25
            index = 1;
        } else if (bmi > 25 && bmi <= 30) {// 25-30
            index = 2;
        } else if (bmi > 30 && bmi <= 35) {// 30-35
            index = 3;
        } else if (bmi > 35) {// >35
            index = 4;
        } else {
            index = 5;
        }
        return index;
    }
    /**
     * 波浪值
     * @param score
     * @return 
     */
    public static  int getValue(String score){
    	// Multiplies the score by the wave_sum resource divided by 100 and rounds; a non-numeric
    	// score or resource throws NumberFormatException.
    	float a = Float.parseFloat(score);
    	int sum = Integer.parseInt(MyApp.getInstance().getResources().getString(R.string.wave_sum));
    	float wave_sum = sum/100f;
    	float b= a*wave_sum;
    	return floatToInt(b);
    }

    public static int floatToInt(float more) {
        int result = 0;
        if (more > 0) {
            // Adding 0.5 before truncating rounds halves away from zero: 6.83 gives 7, 2.5 gives 3
            // and −2.5 gives −3.
            result = (int) ((more * 10 + 5) / 10);
        } else if (more < 0) {
            result = (int) ((more * 10 - 5) / 10);
        } else {
            result = 0;
        }
        return result;
    }
}
