/*
 * Static helpers for a MIDP game: a pixel collision probe built on one shared 1x1 sprite, a
 * calendar date in UTC+8 from the system clock, image loading that returns null on failure,
 * texture replacement in an M3G group, mask-based colour tinting, and two text painters that wrap
 * by pixel width. The only state is static: the probe sprite that collidesAt moves, and the
 * channel fields that tintImage overwrites for each pixel. drawTextLines relies on the private
 * countChar to count break marks.
 */
package test;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class Util
{
    /**
     * 1x1 的精灵，作为碰撞检测的探针
     */
    private static Sprite mask = new Sprite(Image.createImage(1, 1));

    // 预定义各月之前的累计天数，先闰后平。
    static private int[][] monthDay = {
            {
            /** 0-2月 */
                    0, 31, 60,
            /** 3-5 */
                    91, 121, 152,
            /** 6-8 */
                    182, 213, 244,
            /** 9-11 */
                    274, 305, 335 },

            {
            /** 0-2月 */
                    0, 31, 59,
            /** 3-5 */
                    90, 120, 151,
            /** 6-8 */
                    181, 212, 243,
            /** 9-11 */
                    273, 304, 334 } };

    /**
     * Per-pixel scratch values for tintImage; after a call they hold the last tinted pixel's
     * channels.
     */
    static private int alpha, red, green, blue, tintRed, tintGreen, tintBlue, outRed, outGreen, outBlue, outColor;

    /**
     * 检测坐标 (x, y) 处的点是否与 area 发生像素级碰撞。
     * @param x
     * @param y
     * @param area
     * @param combo
     * @return
     */
    public static boolean collidesAt(int x, int y, Sprite area, boolean combo)
    {
        // The shared probe is moved to (x, y) and stays there after the call; area must use the
        // same coordinate space for the test to mean anything.
        mask.setPosition(x, y);
        return mask.collidesWith(area, true); // true for pixel
    }


    /**
     * 按东八区计算当前日期。
     * @return 依次为年、月、日、时、分
     */
    public static int[] getDate()
    {
        int[] nowDate = new int[5];

        long nowUTC = System.currentTimeMillis();

        // 转化为东八区时间
        long localDate = nowUTC + 28800000L;
        // 转化为秒
        localDate = localDate / 1000L;

        // 从 2001-01-01 00:00:00 起算
        localDate -= 978307200L;

        // Because the eight-hour shift was added first, these hours count from local midnight, so
        // hourNumUTC % 24 below is the local hour.
        long hourNumUTC = localDate / 3600L;

        long dayNumUTC = hourNumUTC / 24L;

        // 每个四年周期为 1461 天
        // The cycle's last day, 31 December of its leap year, still belongs to its fourth year.
        long yearInCycle = Math.min(dayNumUTC % 1461L / 365L, 3L);
        // Day 1460 gives 1460 / 365 = 4, capped to 3, so the year is 2001 + 3 = 2004 and
        // currYearDays is 1460 - 1095 = 365, which the leap row places as month 12, day 31.
        long yearNum = (dayNumUTC / 1461L << 2) + yearInCycle;
        nowDate[0] = (int) yearNum + 2001; // 基础年

        // 今年已过的天数，从 0 开始
        int currYearDays = (int) (dayNumUTC % 1461L - yearInCycle * 365L);

        // Row 0 of monthDay is the leap-year table and row 1 the common one, chosen by the
        // Gregorian rule. For 1500 days, currYearDays is 1500 % 1461 - 0 = 39, which both rows
        // place as month 2, day 9.
        if (nowDate[0] % 4 == 0 && nowDate[0] % 100 != 0 || nowDate[0] % 400 == 0)
        {
            // The rows increase strictly, so exactly one index passes the range test, and the last
            // index takes every day from its start onward. Months come out 1-based.
            for (int index = 0; index < monthDay[0].length; index++ )
            {
                if (currYearDays >= monthDay[0][index]
                        && (index == monthDay[0].length - 1 || currYearDays < monthDay[0][index + 1]))
                {
                    // 获得当前月份
                    nowDate[1] = index + 1;

                    // 获得当前日期
                    nowDate[2] = currYearDays - monthDay[0][index] + 1;
                }
            }

        }
        else
        {
            for (int index = 0; index < monthDay[1].length; index++ )
            {
                if (currYearDays >= monthDay[1][index]
                        && (index == monthDay[1].length - 1 || currYearDays < monthDay[1][index + 1]))
                {
                    // 获得当前月份
                    nowDate[1] = index + 1;

                    // 获得当前日期
                    nowDate[2] = currYearDays - monthDay[1][index] + 1;
                }
            }
        }

        // 当前小时
        nowDate[3] = (int)(hourNumUTC % 24L);
        // 当前分钟
        nowDate[4] = (int)(localDate / 60L % 60L);

        return nowDate;
    }


    public static Image loadImage(String image)
    {
        Image i = null;
        try
        {
            // Any failure is printed and leaves i null, so callers receive null rather than an
            // exception.
            i = Image.createImage(image);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return i;
    }


    /**
     *  Apply Textures
     * @param mesh
     * @param image
     * @param texId
     */
    public static void applyTexture(Group mesh, Image image, int texId)
    {
        // The image is converted to an RGBA Image2D before any texture is looked up.
        Image2D image2d = new Image2D(Image2D.RGBA, image);

        Texture2D texture2d = null;

        // 依次查找 texId、20、11 的贴图，都不是则按子节点数量逐个查找
        if (mesh.find(texId) instanceof Texture2D)
        {
            texture2d = (Texture2D)mesh.find(texId);
        }
        else if (mesh.find(20) instanceof Texture2D)
        {
            texture2d = (Texture2D)mesh.find(20);
        }
        else if (!(mesh.find(11) instanceof Texture2D))
        {
            mesh.getAnimationTrackCount();

            // The fallback passes 0 to childCount - 1 to find as user IDs and takes the first that
            // resolves to a Texture2D.
            for(int index = 0, count = mesh.getChildCount(); index < count; index++) {
                if(mesh.find(index) instanceof Texture2D) {
                    texture2d = (Texture2D)mesh.find(index);
                    break;
                }
            }
        }
        else
        {
            texture2d = (Texture2D)mesh.find(11);
        }

        // If every lookup misses, texture2d is still null and this call throws
        // NullPointerException.
        texture2d.setImage(image2d);
    }


    /**
     * 按蒙板着色：蒙板上为黑色（或接近黑色）的像素，
     * 将原图对应像素的 RGB 各通道与指定颜色相乘，保留 alpha。
     * @param msk
     * @param img
     * @param rgb
     * @return a new image
     */
    public static Image tintImage(Image msk, Image img, int rgb)
    {

        int w = 0, h = 0;
        if (msk != null && img != null)
        {
            w = msk.getWidth();
            h = msk.getHeight();
        }
        else
        {
            return null;
        }

        // 尺寸不对，放弃效果
        if (img.getWidth() != w || img.getHeight() != h)
            return null;

        // Both arrays hold w*h ARGB ints read with scanlength w, so index n is row n / w, column n
        // % w, in both images alike.
        final int[] rgbMask = new int[w * h];

        final int[] rgbData = new int[w * h];

        msk.getRGB(rgbMask, 0, w, 0, 0, w, h);
        img.getRGB(rgbData, 0, w, 0, 0, w, h);
        int original;
        int toColor;

        for (int n = 0, num = w * h; n < num; n++ )
        {
            // A pixel is tinted only when its mask value equals 0xff000000 or is below -15000000
            // as a signed int. Mask pixels with the top alpha bit clear are non-negative ints and
            // always leave the pixel unchanged.
            if (rgbMask[n] != 0xff000000 && rgbMask[n] >= -15000000)
            {
                continue;
            }

            original =  rgbData[n];
            toColor = rgb;

            // The arithmetic shift sign-extends, giving -1 for alpha 0xff, but shifting it back
            // left by 24 below restores 0xff000000, so alpha survives intact.
            alpha = original >> 24;
            red = original >> 16 & 0xff;
            green = original >> 8 & 0xff;
            blue = original & 0xff;

            tintRed = toColor >> 16 & 0xff;
            tintGreen = toColor >> 8 & 0xff;
            tintBlue = toColor & 0xff;

            // Each channel is scaled by tint/256: red 200 with tint 128 gives 25600 >> 8 = 100,
            // and even tint 255 turns 200 into 199.
            outRed = red * tintRed >> 8;
            outGreen = green * tintGreen >> 8;
            outBlue = blue * tintBlue >> 8;

            // 保护alpha并置入结果
            rgbData[n] = outColor = alpha << 24 | outRed << 16 | outGreen << 8 | outBlue;
        }

        // processAlpha is true, so the alpha kept in each pixel is honoured in the new image.
        Image imgNew = Image.createRGBImage(rgbData, w, h, true);

        return imgNew;
    }

    /**
     * 按宽度自动换行绘制文字。
     * @param g
     * @param drawStrArm
     * @param x
     * @param y
     * @param w
     */
    public static void drawWrappedText(Graphics g, String drawStrArm, int x, int y, int w)
    {
        StringBuffer line = new StringBuffer(30);
        int lineHeight,
            count = 0;
        Font font = g.getFont();
        // Each row is the font height plus 2 pixels.
        lineHeight = font.getHeight() + 2;

        if (drawStrArm == null)
        {
            return;
        }

        // Text that fits is drawn as a single line at y.
        if (font.stringWidth(drawStrArm) <= w)
        {
            g.drawString(drawStrArm, x, y + lineHeight * 0, 0);

            return;
        }
        else
        {
            while (drawStrArm.length() > 0)
            {

                // Characters move one at a time from the text into line while the line plus the
                // next character fits w, so lines break at any character, not only at spaces.
                if (font.stringWidth(line.toString()
                        + drawStrArm.charAt(0)) <= w)
                {
                    line.append(drawStrArm.charAt(0));
                    drawStrArm = drawStrArm.substring(1);
                }
                else
                {
                    // When the next character would overflow, the current line is drawn at row
                    // count and cleared; the rest is drawn in one piece as soon as it fits.
                    g.drawString(line.toString(), x, y + lineHeight
                            * count++ , 0);

                    line.delete(0, line.length());

                    if (font.stringWidth(drawStrArm) <= w)
                    {
                        g.drawString(drawStrArm, x, y + lineHeight
                                * count++ , 0);
                        break;
                    }

                    continue;
                }
            }
        }

    }


    /**
     * 按宽度自动换行绘制文字，并以 sign 的首字符作为强制换行符。
     * @param g
     * @param str1
     * @param x
     * @param y
     * @param w
     * @param font
     * @param sign
     * @return the height
     */
    public static int drawTextLines(Graphics g, String str1, int x, int y, int w, Font font, String sign)
    {
        StringBuffer line = new StringBuffer(30);
        int lineHeight; // 行高
        int row = 0;
        lineHeight = font.getHeight() + 2;

        // The font is set on g so that the width checks and the drawing use the same metrics.
        g.setFont(font);
        // 若文本宽度不超过最大宽度，则直接在当前位置渲染。
        if (font.stringWidth(str1) <= w)
        {
            // For "ab|cd" with sign "|", repag is 1: the first pass draws "ab" and cuts str1 to
            // "cd", the second draws "cd", leaving row at 2.
            int repag = countChar(str1, sign);
            // 有换行符时逐行输出
            if (str1.indexOf(sign) != -1)
            {
                for(int page = 0; page <= repag; page++)
                {
                    // 不是最后一行，输出到换行符为止
                    if(page!=repag)
                    {
                        g.drawString(str1.substring(0, str1.indexOf(sign, 0)), x, y
                                + lineHeight * row, 0);
                        str1 = str1.substring(str1.indexOf(sign, 0) + 1);
                    }
                    else
                    {
                        // 最后一行输出剩余部分
                        g.drawString(str1, x, y
                                + lineHeight * row, 0);
                    }
                    row++ ;
                }
            }
            else
            {
                g.drawString(str1, x, y
                        + lineHeight * 0, 0);
                row++ ;
            }
        }
        else
        {
            // In this branch only the first character of sign marks a break.
            char tag = sign.charAt(0);
            while (str1.length() > 0)
            {
                if (str1.charAt(0) == tag)
                {
                    // A break mark draws the current line even when it is empty, so two marks in a
                    // row leave a blank row.
                    g.drawString(line.toString(), x, y + lineHeight
                            * (row++ ), 0);

                    // 换到下一行
                    line.delete(0, line.length());
                    
                    str1 = str1.substring(1);
                }
                else if (font.stringWidth(line.toString()
                        + str1.charAt(0)) <= w)
                {
                    line.append(str1.charAt(0));
                    str1 = str1.substring(1);
                    continue;
                }
                else
                {
                    g.drawString(line.toString(), x, y + lineHeight
                            * row++ , 0);

                    // 换到下一行
                    line.delete(0, line.length());
                }

                // 剩余文字不超过最大宽度时直接输出
                if (font.stringWidth(str1) <= w)
                {
                    // str1 is drawn here but not cleared; the loop then moves its characters into
                    // line through the continue branch and ends without drawing them again, so the
                    // row count stays correct.
                    if (str1.indexOf(sign) == -1)
                    {
                        g.drawString(str1, x, y + lineHeight * row , 0);
                        row++ ;
                    }
                    else
                    {
                        int repag = countChar(str1, sign);
                        for(int page = 0; page <= repag; page++)
                        {
                            if(page!=repag)
                            {
                                g.drawString(str1.substring(0, str1.indexOf(sign, 0)), x, y
                                        + lineHeight * row, 0);
                                str1 = str1.substring(str1.indexOf(sign, 0) + 1);
                            }
                            else
                            {
                                g.drawString(str1, x, y
                                        + lineHeight * row, 0);
                            }
                            row++ ;
                        }
                    }
                }
            }
        }

        // The height covers every counted row; two rows with a 12-pixel font give 2 * 14 = 28.
        return row * lineHeight;
    }

    /**
     * 用来计数字符串中特定字符个数
     * 
     * @param str
     *            要判断的字符串
     * @param mark
     *            其首字符为要计数的字符
     */
    private static int countChar(String str, String mark)
    {
        int tag = 0;
        // The count is 0 when either argument is null or when str is shorter than mark.
        if (str != null && mark != null && str.length() >= mark.length())
        {
            char div = mark.charAt(0);

            for (int index = 0, len = str.length(); index < len; index++ )
            {
                if (str.charAt(index) == div)
                {
                    tag++ ;
                }
            }
        }

        return tag;
    }

}
