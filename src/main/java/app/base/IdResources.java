package app.base;

/**
 * Aliases for the dpad key view ids, one upper-case key and one alternate per letter, plus
 * lower-case variants.
 */
public abstract class IdResources
{
    /**
     * Every constant here is only a copy of a generated R.id value, so renaming an id in the
     * layout breaks compilation here first, which is the point of routing access through this
     * class.
     */
    public static final int resIdA = R.id.dpad_key_a;
    public static final int resIdAAlt = R.id.dpad_key_a_alt;
    public static final int resIdB = R.id.dpad_key_b;
    public static final int resIdBAlt = R.id.dpad_key_b_alt;
    public static final int resIdC = R.id.dpad_key_c;
    public static final int resIdCAlt = R.id.dpad_key_c_alt;
    public static final int resIdD = R.id.dpad_key_d;
    public static final int resIdDAlt = R.id.dpad_key_d_alt;
    /**
     * The E entries point at the dpad_key_set ids, not at ids with an "e" suffix, so the E
     * position is bound to the set key.
     */
    public static final int resIdE = R.id.dpad_key_set;
    public static final int resIdEAlt = R.id.dpad_key_set_alt;
    public static final int resIdF = R.id.dpad_key_f;
    public static final int resIdFAlt = R.id.dpad_key_f_alt;
    public static final int resIdG = R.id.dpad_key_g;
    public static final int resIdGAlt = R.id.dpad_key_g_alt;
    public static final int resIdH = R.id.dpad_key_h;
    public static final int resIdHAlt = R.id.dpad_key_h_alt;
    public static final int resIdI = R.id.dpad_key_i;
    public static final int resIdIAlt = R.id.dpad_key_i_alt;
    public static final int resIdJ = R.id.dpad_key_j;
    public static final int resIdJAlt = R.id.dpad_key_j_alt;
    public static final int resIdK = R.id.dpad_key_k;
    public static final int resIdKAlt = R.id.dpad_key_k_alt;
    public static final int resIdL = R.id.dpad_key_l;
    public static final int resIdLAlt = R.id.dpad_key_l_alt;
    public static final int resIdM = R.id.dpad_key_m;
    public static final int resIdMAlt = R.id.dpad_key_m_alt;
    public static final int resIdN = R.id.dpad_key_n;
    public static final int resIdNAlt = R.id.dpad_key_n_alt;
    public static final int resIdO = R.id.dpad_key_o;
    public static final int resIdOAlt = R.id.dpad_key_o_alt;
    public static final int resIdP = R.id.dpad_key_p;
    public static final int resIdPAlt = R.id.dpad_key_p_alt;
    public static final int resIdQ = R.id.dpad_key_q;
    public static final int resIdQAlt = R.id.dpad_key_q_alt;
    public static final int resIdR = R.id.dpad_key_r;
    public static final int resIdRAlt = R.id.dpad_key_r_alt;
    public static final int resIdS = R.id.dpad_key_s;
    public static final int resIdSAlt = R.id.dpad_key_s_alt;
    public static final int resIdT = R.id.dpad_key_t;
    public static final int resIdTAlt = R.id.dpad_key_t_alt;
    public static final int resIdU = R.id.dpad_key_u;
    public static final int resIdUAlt = R.id.dpad_key_u_alt;
    public static final int resIdV = R.id.dpad_key_v;
    public static final int resIdVAlt = R.id.dpad_key_v_alt;
    public static final int resIdW = R.id.dpad_key_w;
    public static final int resIdWAlt = R.id.dpad_key_w_alt;
    public static final int resIdX = R.id.dpad_key_x;
    public static final int resIdXAlt = R.id.dpad_key_x_alt;
    public static final int resIdY = R.id.dpad_key_y;
    public static final int resIdYAlt = R.id.dpad_key_y_alt;
    public static final int resIdZ = R.id.dpad_key_z;
    public static final int resIdZAlt = R.id.dpad_key_z_alt;

    /**
     * Lower-case keys from A to T carry a second alternate, while U to Z have only one; code that
     * loops over letters must not assume the AltTwo constant exists for every letter.
     */
    public static final int resIdLowerA = R.id.dpad_key_a_lower;
    public static final int resIdLowerAAlt = R.id.dpad_key_a_lower_alt;
    public static final int resIdLowerAAltTwo = R.id.dpad_key_a_lower_alt_2;
    public static final int resIdLowerB = R.id.dpad_key_b_lower;
    public static final int resIdLowerBAlt = R.id.dpad_key_b_lower_alt;
    /**
     * The AltTwo resource names do not follow one suffix pattern, so each must be matched to its
     * layout id individually rather than derived from the letter.
     */
    public static final int resIdLowerBAltTwo = R.id.dpad_key_b_lower_alt_ten;
    public static final int resIdLowerC = R.id.dpad_key_c_lower;
    public static final int resIdLowerCAlt = R.id.dpad_key_c_lower_alt;
    public static final int resIdLowerCAltTwo = R.id.dpad_key_c_lower_alt_2;
    public static final int resIdLowerD = R.id.dpad_key_d_lower;
    public static final int resIdLowerDAlt = R.id.dpad_key_d_lower_alt;
    public static final int resIdLowerDAltTwo = R.id.dpad_key_d_lower_alt_2;
    /**
     * As with upper case, the lower-case E entries refer to the set key ids.
     */
    public static final int resIdLowerE = R.id.dpad_key_set_lower;
    public static final int resIdLowerEAlt = R.id.dpad_key_set_lower_alt;
    public static final int resIdLowerEAltTwo = R.id.dpad_key_set_lower_alt_2;
    public static final int resIdLowerF = R.id.dpad_key_f_lower;
    public static final int resIdLowerFAlt = R.id.dpad_key_f_lower_alt;
    public static final int resIdLowerFAltTwo = R.id.dpad_key_f_lower_alt_ten;
    public static final int resIdLowerG = R.id.dpad_key_g_lower;
    public static final int resIdLowerGAlt = R.id.dpad_key_g_lower_alt;
    public static final int resIdLowerGAltTwo = R.id.dpad_key_g_lower_alt_ten;
    public static final int resIdLowerH = R.id.dpad_key_h_lower;
    public static final int resIdLowerHAlt = R.id.dpad_key_h_lower_alt;
    /**
     * This name ends in a numeric suffix while neighbours use words or version-style suffixes;
     * keep each constant pointing at the exact generated name.
     */
    public static final int resIdLowerHAltTwo = R.id.dpad_key_h_lower_alt_10;
    public static final int resIdLowerI = R.id.dpad_key_i_lower;
    public static final int resIdLowerIAlt = R.id.dpad_key_i_lower_alt;
    public static final int resIdLowerIAltTwo = R.id.dpad_key_i_lower_alt_v2;
    public static final int resIdLowerJ = R.id.dpad_key_j_lower;
    public static final int resIdLowerJAlt = R.id.dpad_key_j_lower_alt;
    public static final int resIdLowerJAltTwo = R.id.dpad_key_j_lower_alt_v2;
    public static final int resIdLowerK = R.id.dpad_key_k_lower;
    public static final int resIdLowerKAlt = R.id.dpad_key_k_lower_alt;
    public static final int resIdLowerKAltTwo = R.id.dpad_key_k_lower_alt_ten;
    public static final int resIdLowerL = R.id.dpad_key_l_lower;
    public static final int resIdLowerLAlt = R.id.dpad_key_l_lower_alt;
    public static final int resIdLowerLAltTwo = R.id.dpad_key_l_lower_alt_v3;
    public static final int resIdLowerM = R.id.dpad_key_m_lower;
    public static final int resIdLowerMAlt = R.id.dpad_key_m_lower_alt;
    public static final int resIdLowerMAltTwo = R.id.dpad_key_m_lower_alt_v4;
    public static final int resIdLowerN = R.id.dpad_key_n_lower;
    public static final int resIdLowerNAlt = R.id.dpad_key_n_lower_alt;
    public static final int resIdLowerNAltTwo = R.id.dpad_key_n_lower_alt_v3;
    public static final int resIdLowerO = R.id.dpad_key_o_lower;
    public static final int resIdLowerOAlt = R.id.dpad_key_o_lower_alt;
    public static final int resIdLowerOAltTwo = R.id.dpad_key_o_lower_alt_EIGHT;
    public static final int resIdLowerP = R.id.dpad_key_p_lower;
    public static final int resIdLowerPAlt = R.id.dpad_key_p_lower_alt;
    public static final int resIdLowerPAltTwo = R.id.dpad_key_p_lower_alt_v4;
    public static final int resIdLowerQ = R.id.dpad_key_q_lower;
    public static final int resIdLowerQAlt = R.id.dpad_key_q_lower_alt;
    public static final int resIdLowerQAltTwo = R.id.dpad_key_q_lower_alt_v2;
    public static final int resIdLowerR = R.id.dpad_key_r_lower;
    public static final int resIdLowerRAlt = R.id.dpad_key_r_lower_alt;
    public static final int resIdLowerRAltTwo = R.id.dpad_key_r_lower_alt_v3;
    public static final int resIdLowerS = R.id.dpad_key_s_lower;
    public static final int resIdLowerSAlt = R.id.dpad_key_s_lower_alt;
    public static final int resIdLowerSAltTwo = R.id.dpad_key_s_lower_alt_v2;
    public static final int resIdLowerT = R.id.dpad_key_t_lower;
    public static final int resIdLowerTAlt = R.id.dpad_key_t_lower_alt;
    public static final int resIdLowerTAltTwo = R.id.dpad_key_t_lower_alt_v4;
    /**
     * From U onward only the base and single alternate ids are defined.
     */
    public static final int resIdLowerU = R.id.dpad_key_u_lower;
    public static final int resIdLowerUAlt = R.id.dpad_key_u_lower_alt;
    public static final int resIdLowerV = R.id.dpad_key_v_lower;
    public static final int resIdLowerVAlt = R.id.dpad_key_v_lower_alt;
    public static final int resIdLowerW = R.id.dpad_key_w_lower;
    public static final int resIdLowerWAlt = R.id.dpad_key_w_lower_alt;
    public static final int resIdLowerX = R.id.dpad_key_x_lower;
    public static final int resIdLowerXAlt = R.id.dpad_key_x_lower_alt;
    public static final int resIdLowerY = R.id.dpad_key_y_lower;
    public static final int resIdLowerYAlt = R.id.dpad_key_y_lower_alt;
    public static final int resIdLowerZ = R.id.dpad_key_z_lower;
    public static final int resIdLowerZAlt = R.id.dpad_key_z_lower_alt;
}
