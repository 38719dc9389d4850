/*
 * Holds one tally row: a pile id, species, quality, length and a measurements string that
 * StrichCodec decodes into per-diameter counts. Counts and volumes are derived from those fields,
 * and each diameter is first reduced by the bark deduction for the species. count() and
 * getTotalVolume() recompute on every call. setMeasurements also recomputes both from the species
 * and length set at that moment.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;

public class TallyEntry
    {

    /**
     * count and totalVolume hold the last results of computeCount and computeTotalVolume, and the
     * other fields are raw stored values.
     */
    private String count, length, measurements, quality, species, totalVolume;
    private final StrichCodec codec;
    private BarkDeductionRepository barkDeductions;
    private long pileId;

    public TallyEntry(Context c)
        {
        barkDeductions = new BarkDeductionRepository(c);
        codec = new StrichCodec();
        }

    public String volumeOf(String diameter)
        {
        // Worked example: diameter "40", a deduction of 2 and length "4" give 38, then π/4 · 0.38
        // · 0.38 · 4 ≈ 0.4536, which is rounded to three places (0.454).
        int raw = NumberUtils.parseIntOrZero(diameter);
        int deduction = barkDeductions.getDeduction(species, raw);
        raw -= deduction;
        double finalDia = raw;
        double out;
        double len = NumberUtils.parseDouble(length);
        out = 0.7853981633974483 * (finalDia / 100) * (finalDia / 100) * len; //0.7853981633974483=PI/4
        out = NumberUtils.round(out, 3);
        return NumberUtils.formatRounded(out, 3);
        }

    public void computeTotalVolume()
        {
        String[] diameters = codec.diameterKeys();
        double len = NumberUtils.parseDouble(length);
        int count = NumberUtils.parseIntOrZero(count());
        double out = 0;
        // Without a positive length or any stems, the total is zero and the per-diameter loop is
        // skipped.
        if (len <= 0 || count <= 0)
            {
            totalVolume = NumberUtils.formatRounded(0, 3);
            return;
            }

        // Slot i of the decoded counts belongs to diameterKeys()[i]. Each positive slot adds count
        // times the per-stem volume, and the running sum is rounded after every slot, e.g. 3 stems
        // at 0.454 add 1.362.
        String counts[] = codec.decode(measurements);
        for (int i = 0; i < counts.length; i++)
            {
            int c = NumberUtils.parseIntOrZero(counts[i]);
            if (c <= 0) continue;
            double v = NumberUtils.parseDouble(volumeOf(diameters[i]));
            out += v * c;
            out = NumberUtils.round(out, 3);
            }

        totalVolume = NumberUtils.formatRounded(out, 3);
        }

    public void computeCount()
        {
        String counts[] = codec.decode(measurements);
        int c = 0;
        for (int i = 0; i < counts.length; i++)
            {
            int n = NumberUtils.parseIntOrZero(counts[i]);
            // Slots that parse to zero or less are skipped, so they never lower the sum.
            if (n <= 0) continue;
            c += NumberUtils.parseIntOrZero(counts[i]);
            }
        count = "" + c;
        }

    public String count()
        {
        computeCount();
        return count;
        }

    public int countOf(String diameter)
        {
        // Searches the encoded form, which lists only positive counts, so a diameter with no stems
        // returns -1 rather than 0.
        String encoded = encodeMeasurements();
        String t[] = encoded.split(";");
        for (String s: t)
            {
            String tt[] = s.split("-");
            String key = tt[0];
            if (key.equals(diameter))
                {
                return NumberUtils.parseIntOrZero(tt[1]);
                }
            }
        return -1;
        }

    public String getSpecies()
        {
        return species;
        }

    public String getQuality()
        {
        return quality;
        }

    public String getLength()
        {
        return length;
        }

    public String getMeasurements()
        {
        return measurements;
        }

    public long getPileId()
        {
        return pileId;
        }

    public String getTotalVolume()
        {
        computeTotalVolume();
        return totalVolume;
        }

    public String encodeMeasurements()
        {
        String out = "";
        String counts[] = codec.decode(measurements);
        for (int i = 0; i < counts.length; i++)
            {
            int count = NumberUtils.parseIntOrZero(counts[i]);
            // Builds "key-count;" pairs, e.g. "40-3;42-1;" for three stems under key "40" and one
            // under key "42".
            if (count > 0)
                out += codec.diameterKeys()[i] + "-" + counts[i] + ";";
            }
        return out;
        }

    public void setSpecies(String species)
        {
        this.species = species;
        }

    public void setQuality(String quality)
        {
        this.quality = quality;
        }

    public void setLength(String length)
        {
        this.length = length;
        }

    public void setMeasurements(String measurements)
        {
        this.measurements = measurements;
        computeTotalVolume();
        computeCount();
        }

    public void setPileId(long id)
        {
        pileId = id;
        }
    }
