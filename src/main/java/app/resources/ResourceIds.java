/*
 * Holds static int arrays named styleable01 through styleable71, plus many int constants declared
 * ahead of them. Each constant's name pairs one array with a position, and its value equals that
 * position. A caller picks an array and reads one entry through the matching constant, so
 * styleable04[styleable04Index10] gives the entry at position 10. The class is abstract and every
 * member is static, so no instance is involved and the fields are the only shared state. Every
 * array lists its ids in ascending numeric order, and the constants are interleaved across arrays,
 * so their declaration order has no effect on any lookup.
 */
package app.resources;

// Arrays of attribute ids, each followed in declaration order by the index
// constants that point at single attributes inside that array.

public abstract class ResourceIds {

    /**
     * Each constant named styleableNNIndexK holds K, the zero-based position of one entry in array
     * styleableNN. Traced: styleable04 holds 2130968646 at 0, 2130968663 at 1, 2130968674 through
     * 2130968679 at 2 to 7, 2130968681 at 8, 2130968682 at 9 and 2130968683 at 10, so
     * styleable04[styleable04Index10] yields 2130968683. The field is static but not final, so it
     * is not a compile-time constant, and callers read its current value at run time instead of
     * having it copied in.
     */
    public static int styleable04Index10 = 10;
    /**
     * The number in the name, the value and the array contents must stay in step. styleable08
     * holds 16843039, 16843040 and 16843840 at 0 to 2 and ten more ids at 3 to 12, so
     * styleable08[styleable08Index13] is 2130968708. If that array changed length or order without
     * this value being updated, the lookup would silently return a neighbouring id rather than
     * fail.
     */
    public static int styleable08Index13 = 13;
    /**
     * styleable10Index40 reaches the second-to-last of the 42 entries in styleable10, which is
     * 2130970356. Because each array is kept ascending, adding an id below that value would shift
     * it to position 41, and this constant would then return 2130969780, the id now at 40. Every
     * constant above the insertion point for the same array must then be raised by one.
     */
    public static int styleable10Index40 = 40;
    public static int styleable16Index1 = 1;
    public static int styleable30Index6 = 6;
    public static int styleable35Index4 = 4;
    public static int styleable47Index3 = 3;
    /**
     * styleable61Index34 reads styleable61[34]. Counting past the six leading ids in the 1684
     * range and the runs that follow, that entry is 2130970449.
     */
    public static int styleable61Index34 = 34;
    /**
     * styleable68 has a single entry, so 0 is its only valid index. Any other value used with that
     * array throws ArrayIndexOutOfBoundsException rather than returning a default.
     */
    public static int styleable68Index0 = 0;
    /**
     * styleable69 is the largest array here, with 75 entries and constants from styleable69Index0
     * up to styleable69Index74. Traced: positions 44 to 50 hold 2130969219, 2130969220,
     * 2130969221, 2130969227, 2130969228, 2130969229 and 2130969230, so
     * styleable69[styleable69Index50] is 2130969230.
     */
    public static int styleable69Index50 = 50;
    public static int styleable04Index11 = 11;
    public static int styleable08Index14 = 14;
    public static int styleable10Index41 = 41;
    public static int styleable35Index5 = 5;
    public static int styleable47Index4 = 4;
    public static int styleable58Index0 = 0;
    public static int styleable61Index35 = 35;
    public static int styleable69Index51 = 51;
    public static int styleable04Index12 = 12;
    public static int styleable08Index15 = 15;
    public static int styleable31Index0 = 0;
    public static int styleable35Index6 = 6;
    public static int styleable58Index1 = 1;
    public static int styleable61Index36 = 36;
    /**
     * Constants for different arrays often share a value. styleable69Index0, styleable58Index0 and
     * styleable31Index0 are all 0, for example. A constant is only meaningful with the array named
     * in it, and no constant value can serve as a unique key across arrays.
     */
    public static int styleable69Index0 = 0;
    public static int styleable69Index52 = 52;
    public static int styleable04Index13 = 13;
    public static int styleable08Index16 = 16;
    public static int styleable31Index1 = 1;
    public static int styleable35Index7 = 7;
    public static int styleable48Index0 = 0;
    public static int styleable58Index2 = 2;
    public static int styleable61Index37 = 37;
    public static int styleable69Index1 = 1;
    public static int styleable69Index53 = 53;
    public static int styleable04Index14 = 14;
    public static int styleable08Index17 = 17;
    public static int styleable12Index0 = 0;
    /**
     * styleable19 holds 2130968696 and 2130968697, and styleable21 holds only 2130968696. The same
     * id therefore sits at position 0 in both, and styleable19Index0 and styleable21Index0 both
     * read it from their own array.
     */
    public static int styleable19Index0 = 0;
    public static int styleable31Index2 = 2;
    public static int styleable35Index8 = 8;
    public static int styleable48Index1 = 1;
    public static int styleable58Index3 = 3;
    public static int styleable61Index38 = 38;
    public static int styleable69Index2 = 2;
    public static int styleable69Index54 = 54;
    public static int styleable04Index15 = 15;
    public static int styleable08Index18 = 18;
    public static int styleable12Index1 = 1;
    public static int styleable19Index1 = 1;
    public static int styleable31Index3 = 3;
    public static int styleable35Index9 = 9;
    public static int styleable48Index2 = 2;
    public static int styleable58Index4 = 4;
    public static int styleable61Index39 = 39;
    public static int styleable69Index3 = 3;
    public static int styleable69Index55 = 55;
    public static int styleable04Index16 = 16;
    public static int styleable08Index19 = 19;
    public static int styleable12Index2 = 2;
    public static int styleable31Index4 = 4;
    public static int styleable48Index3 = 3;
    public static int styleable58Index5 = 5;
    public static int styleable61Index40 = 40;
    public static int styleable69Index4 = 4;
    public static int styleable69Index56 = 56;
    public static int styleable04Index17 = 17;
    public static int styleable08Index20 = 20;
    public static int styleable12Index3 = 3;
    public static int styleable20Index0 = 0;
    public static int styleable31Index5 = 5;
    public static int styleable48Index4 = 4;
    public static int styleable58Index6 = 6;
    public static int styleable69Index5 = 5;
    public static int styleable69Index57 = 57;
    public static int styleable04Index18 = 18;
    public static int styleable08Index21 = 21;
    public static int styleable12Index4 = 4;
    public static int styleable20Index1 = 1;
    public static int styleable31Index6 = 6;
    public static int styleable37Index0 = 0;
    public static int styleable48Index5 = 5;
    public static int styleable58Index7 = 7;
    public static int styleable69Index6 = 6;
    public static int styleable69Index58 = 58;
    public static int styleable04Index19 = 19;
    public static int styleable08Index22 = 22;
    public static int styleable20Index2 = 2;
    public static int styleable31Index7 = 7;
    public static int styleable37Index1 = 1;
    public static int styleable48Index6 = 6;
    public static int styleable58Index8 = 8;
    public static int styleable63Index0 = 0;
    public static int styleable69Index7 = 7;
    public static int styleable69Index59 = 59;
    public static int styleable04Index20 = 20;
    public static int styleable08Index24 = 24;
    public static int styleable13Index0 = 0;
    public static int styleable20Index3 = 3;
    public static int styleable31Index8 = 8;
    public static int styleable37Index2 = 2;
    public static int styleable48Index7 = 7;
    public static int styleable58Index9 = 9;
    public static int styleable63Index1 = 1;
    public static int styleable69Index8 = 8;
    public static int styleable69Index60 = 60;
    public static int styleable04Index21 = 21;
    public static int styleable13Index1 = 1;
    public static int styleable20Index4 = 4;
    public static int styleable31Index9 = 9;
    public static int styleable37Index3 = 3;
    public static int styleable48Index8 = 8;
    public static int styleable63Index2 = 2;
    public static int styleable69Index9 = 9;
    public static int styleable69Index61 = 61;
    public static int styleable04Index22 = 22;
    public static int styleable09Index0 = 0;
    public static int styleable20Index5 = 5;
    public static int styleable31Index10 = 10;
    public static int styleable37Index4 = 4;
    public static int styleable48Index9 = 9;
    public static int styleable63Index3 = 3;
    public static int styleable69Index10 = 10;
    public static int styleable69Index62 = 62;
    public static int styleable04Index23 = 23;
    public static int styleable14Index0 = 0;
    public static int styleable20Index6 = 6;
    public static int styleable31Index11 = 11;
    /**
     * Constants exist only for selected positions within an array. An entry with no constant still
     * occupies its slot, so counting positions must include every listed id, not just the ones
     * that have a named constant.
     */
    public static int styleable37Index6 = 6;
    public static int styleable48Index10 = 10;
    public static int styleable60Index2 = 2;
    public static int styleable63Index4 = 4;
    public static int styleable69Index11 = 11;
    /**
     * styleable69Index65 reads 2130970214. In styleable69 that id follows 2130969671 at 62,
     * 2130969748 at 63 and 2130969759 at 64.
     */
    public static int styleable69Index65 = 65;
    public static int styleable04Index24 = 24;
    public static int styleable10Index0 = 0;
    public static int styleable14Index1 = 1;
    public static int styleable20Index7 = 7;
    public static int styleable31Index12 = 12;
    public static int styleable37Index7 = 7;
    public static int styleable48Index11 = 11;
    public static int styleable60Index3 = 3;
    public static int styleable63Index5 = 5;
    public static int styleable69Index12 = 12;
    public static int styleable69Index66 = 66;
    public static int styleable04Index25 = 25;
    public static int styleable10Index1 = 1;
    public static int styleable14Index2 = 2;
    public static int styleable20Index8 = 8;
    public static int styleable31Index13 = 13;
    public static int styleable37Index8 = 8;
    public static int styleable60Index4 = 4;
    public static int styleable63Index6 = 6;
    public static int styleable69Index13 = 13;
    public static int styleable69Index67 = 67;
    public static int styleable04Index26 = 26;
    public static int styleable10Index3 = 3;
    public static int styleable20Index9 = 9;
    public static int styleable31Index14 = 14;
    public static int styleable37Index9 = 9;
    public static int styleable49Index0 = 0;
    public static int styleable60Index5 = 5;
    public static int styleable63Index7 = 7;
    public static int styleable69Index14 = 14;
    public static int styleable69Index68 = 68;
    public static int styleable04Index27 = 27;
    public static int styleable10Index4 = 4;
    public static int styleable15Index0 = 0;
    public static int styleable20Index10 = 10;
    public static int styleable31Index15 = 15;
    public static int styleable37Index10 = 10;
    public static int styleable49Index1 = 1;
    public static int styleable60Index6 = 6;
    public static int styleable63Index8 = 8;
    public static int styleable69Index15 = 15;
    /**
     * Here the value 69 appears both in the array number and as the position.
     * styleable69[styleable69Index69] is 2130970218, the fifth of the 21302702xx run that begins
     * at position 65.
     */
    public static int styleable69Index69 = 69;
    public static int styleable10Index5 = 5;
    public static int styleable15Index1 = 1;
    public static int styleable20Index11 = 11;
    public static int styleable31Index16 = 16;
    public static int styleable49Index2 = 2;
    public static int styleable63Index9 = 9;
    public static int styleable69Index16 = 16;
    public static int styleable69Index70 = 70;
    public static int styleable05Index1 = 1;
    public static int styleable10Index6 = 6;
    public static int styleable15Index2 = 2;
    public static int styleable20Index12 = 12;
    public static int styleable31Index17 = 17;
    public static int styleable49Index3 = 3;
    public static int styleable61Index0 = 0;
    public static int styleable69Index17 = 17;
    public static int styleable69Index71 = 71;
    public static int styleable05Index2 = 2;
    public static int styleable10Index7 = 7;
    public static int styleable15Index3 = 3;
    public static int styleable20Index15 = 15;
    public static int styleable31Index18 = 18;
    public static int styleable39Index0 = 0;
    public static int styleable49Index4 = 4;
    public static int styleable61Index2 = 2;
    public static int styleable64Index0 = 0;
    public static int styleable69Index18 = 18;
    public static int styleable69Index72 = 72;
    public static int styleable05Index3 = 3;
    public static int styleable10Index8 = 8;
    public static int styleable15Index4 = 4;
    public static int styleable20Index16 = 16;
    public static int styleable31Index19 = 19;
    public static int styleable39Index1 = 1;
    public static int styleable49Index5 = 5;
    public static int styleable61Index3 = 3;
    public static int styleable69Index19 = 19;
    public static int styleable69Index73 = 73;
    public static int styleable05Index4 = 4;
    public static int styleable10Index9 = 9;
    public static int styleable15Index5 = 5;
    public static int styleable31Index21 = 21;
    public static int styleable39Index2 = 2;
    public static int styleable49Index6 = 6;
    public static int styleable61Index4 = 4;
    public static int styleable69Index20 = 20;
    /**
     * styleable69Index74 is the highest position used by any constant. It reads the last entry of
     * styleable69, 2130970254, so any higher value for that array would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int styleable69Index74 = 74;
    public static int styleable05Index5 = 5;
    public static int styleable10Index10 = 10;
    public static int styleable15Index6 = 6;
    public static int styleable21Index0 = 0;
    public static int styleable31Index22 = 22;
    public static int styleable39Index3 = 3;
    public static int styleable49Index7 = 7;
    public static int styleable61Index5 = 5;
    public static int styleable69Index21 = 21;
    public static int styleable05Index6 = 6;
    public static int styleable10Index11 = 11;
    public static int styleable15Index7 = 7;
    public static int styleable31Index23 = 23;
    public static int styleable49Index8 = 8;
    public static int styleable61Index6 = 6;
    public static int styleable67Index0 = 0;
    public static int styleable69Index22 = 22;
    /**
     * styleable70Index0 reads 16842804. The same id is also the first entry of styleable10,
     * styleable45, styleable56, styleable57 and styleable71, because each of those arrays is
     * sorted and has no smaller id.
     */
    public static int styleable70Index0 = 0;
    public static int styleable05Index7 = 7;
    public static int styleable10Index12 = 12;
    public static int styleable15Index8 = 8;
    public static int styleable40Index0 = 0;
    public static int styleable49Index9 = 9;
    public static int styleable61Index7 = 7;
    public static int styleable67Index1 = 1;
    public static int styleable69Index23 = 23;
    public static int styleable70Index1 = 1;
    public static int styleable05Index8 = 8;
    public static int styleable10Index13 = 13;
    public static int styleable15Index9 = 9;
    public static int styleable32Index0 = 0;
    public static int styleable40Index1 = 1;
    public static int styleable49Index10 = 10;
    public static int styleable61Index8 = 8;
    public static int styleable67Index2 = 2;
    public static int styleable69Index24 = 24;
    public static int styleable70Index2 = 2;
    /**
     * styleable01Index0 reads 16842964, which is also styleable31[0]. In styleable51 the same id
     * sits at position 1, because 16842931 sorts ahead of it.
     */
    public static int styleable01Index0 = 0;
    public static int styleable05Index9 = 9;
    public static int styleable10Index14 = 14;
    public static int styleable15Index10 = 10;
    public static int styleable24Index0 = 0;
    public static int styleable32Index1 = 1;
    public static int styleable49Index11 = 11;
    public static int styleable61Index9 = 9;
    public static int styleable67Index3 = 3;
    public static int styleable69Index25 = 25;
    public static int styleable01Index1 = 1;
    public static int styleable05Index10 = 10;
    public static int styleable10Index15 = 15;
    public static int styleable15Index11 = 11;
    public static int styleable24Index1 = 1;
    public static int styleable32Index2 = 2;
    /**
     * styleable41 holds 2130969748 and 2130969759 at positions 0 and 1. The same two ids sit at 37
     * and 38 in styleable10 and at 63 and 64 in styleable69. Reading styleable10 with
     * styleable41Index0 therefore returns 16842804 instead of 2130969748.
     */
    public static int styleable41Index0 = 0;
    public static int styleable49Index12 = 12;
    public static int styleable61Index10 = 10;
    public static int styleable67Index4 = 4;
    public static int styleable69Index26 = 26;
    public static int styleable71Index0 = 0;
    public static int styleable01Index2 = 2;
    public static int styleable05Index11 = 11;
    public static int styleable10Index16 = 16;
    public static int styleable15Index12 = 12;
    public static int styleable24Index2 = 2;
    public static int styleable32Index3 = 3;
    public static int styleable41Index1 = 1;
    public static int styleable49Index13 = 13;
    public static int styleable61Index11 = 11;
    public static int styleable67Index5 = 5;
    public static int styleable69Index27 = 27;
    public static int styleable71Index1 = 1;
    public static int styleable01Index3 = 3;
    public static int styleable05Index12 = 12;
    public static int styleable10Index17 = 17;
    public static int styleable15Index13 = 13;
    public static int styleable32Index4 = 4;
    public static int styleable49Index14 = 14;
    public static int styleable61Index12 = 12;
    public static int styleable67Index6 = 6;
    public static int styleable69Index28 = 28;
    public static int styleable71Index2 = 2;
    public static int styleable01Index4 = 4;
    public static int styleable05Index13 = 13;
    public static int styleable10Index18 = 18;
    public static int styleable15Index14 = 14;
    public static int styleable32Index5 = 5;
    public static int styleable42Index0 = 0;
    public static int styleable49Index15 = 15;
    public static int styleable61Index13 = 13;
    public static int styleable67Index7 = 7;
    public static int styleable69Index29 = 29;
    public static int styleable71Index3 = 3;
    public static int styleable01Index5 = 5;
    public static int styleable05Index14 = 14;
    public static int styleable10Index19 = 19;
    public static int styleable15Index15 = 15;
    public static int styleable26Index0 = 0;
    public static int styleable42Index1 = 1;
    public static int styleable49Index16 = 16;
    public static int styleable61Index14 = 14;
    public static int styleable67Index8 = 8;
    public static int styleable69Index30 = 30;
    public static int styleable71Index4 = 4;
    public static int styleable01Index6 = 6;
    public static int styleable05Index15 = 15;
    public static int styleable10Index20 = 20;
    public static int styleable15Index16 = 16;
    public static int styleable26Index1 = 1;
    public static int styleable33Index0 = 0;
    public static int styleable49Index17 = 17;
    public static int styleable61Index15 = 15;
    public static int styleable67Index9 = 9;
    public static int styleable69Index31 = 31;
    public static int styleable71Index5 = 5;
    public static int styleable01Index7 = 7;
    public static int styleable10Index21 = 21;
    public static int styleable15Index17 = 17;
    public static int styleable26Index2 = 2;
    public static int styleable33Index2 = 2;
    public static int styleable49Index18 = 18;
    public static int styleable61Index16 = 16;
    public static int styleable67Index10 = 10;
    public static int styleable69Index32 = 32;
    public static int styleable71Index6 = 6;
    public static int styleable01Index8 = 8;
    public static int styleable10Index22 = 22;
    public static int styleable15Index18 = 18;
    public static int styleable26Index3 = 3;
    public static int styleable33Index4 = 4;
    public static int styleable44Index0 = 0;
    public static int styleable49Index19 = 19;
    public static int styleable61Index17 = 17;
    public static int styleable67Index11 = 11;
    public static int styleable69Index33 = 33;
    public static int styleable71Index7 = 7;
    public static int styleable07Index0 = 0;
    public static int styleable10Index23 = 23;
    public static int styleable15Index19 = 19;
    public static int styleable26Index4 = 4;
    public static int styleable33Index7 = 7;
    public static int styleable44Index1 = 1;
    public static int styleable49Index20 = 20;
    public static int styleable61Index18 = 18;
    public static int styleable67Index12 = 12;
    public static int styleable69Index34 = 34;
    public static int styleable71Index8 = 8;
    public static int styleable07Index2 = 2;
    public static int styleable10Index24 = 24;
    public static int styleable15Index20 = 20;
    public static int styleable44Index2 = 2;
    public static int styleable49Index21 = 21;
    public static int styleable61Index19 = 19;
    public static int styleable67Index13 = 13;
    public static int styleable69Index35 = 35;
    /**
     * styleable03 has three entries, and its constants cover positions 0 to 2.
     * styleable03[styleable03Index2] is 2130969409, the last of the three consecutive ids.
     */
    public static int styleable03Index0 = 0;
    public static int styleable10Index25 = 25;
    public static int styleable15Index21 = 21;
    public static int styleable34Index1 = 1;
    public static int styleable44Index3 = 3;
    public static int styleable49Index22 = 22;
    public static int styleable61Index20 = 20;
    public static int styleable67Index14 = 14;
    public static int styleable69Index36 = 36;
    public static int styleable03Index1 = 1;
    public static int styleable08Index0 = 0;
    public static int styleable10Index26 = 26;
    public static int styleable15Index22 = 22;
    public static int styleable28Index0 = 0;
    public static int styleable34Index2 = 2;
    public static int styleable44Index4 = 4;
    public static int styleable49Index23 = 23;
    public static int styleable61Index21 = 21;
    public static int styleable67Index15 = 15;
    public static int styleable69Index37 = 37;
    public static int styleable03Index2 = 2;
    public static int styleable08Index1 = 1;
    public static int styleable10Index27 = 27;
    public static int styleable15Index23 = 23;
    public static int styleable28Index1 = 1;
    public static int styleable34Index3 = 3;
    public static int styleable61Index22 = 22;
    public static int styleable67Index16 = 16;
    public static int styleable69Index38 = 38;
    public static int styleable08Index2 = 2;
    public static int styleable10Index28 = 28;
    public static int styleable15Index24 = 24;
    public static int styleable28Index2 = 2;
    public static int styleable34Index4 = 4;
    public static int styleable45Index0 = 0;
    public static int styleable61Index23 = 23;
    public static int styleable67Index17 = 17;
    public static int styleable69Index39 = 39;
    public static int styleable04Index0 = 0;
    public static int styleable08Index3 = 3;
    public static int styleable10Index29 = 29;
    public static int styleable15Index25 = 25;
    public static int styleable28Index3 = 3;
    public static int styleable34Index5 = 5;
    public static int styleable45Index1 = 1;
    public static int styleable61Index24 = 24;
    public static int styleable67Index18 = 18;
    public static int styleable69Index40 = 40;
    public static int styleable04Index1 = 1;
    public static int styleable08Index4 = 4;
    public static int styleable10Index30 = 30;
    public static int styleable15Index26 = 26;
    public static int styleable28Index4 = 4;
    public static int styleable34Index7 = 7;
    public static int styleable45Index2 = 2;
    /**
     * styleable52 has one entry, 2130969503, so styleable52Index0 is its only usable position.
     * That same id is also at position 1 of styleable14.
     */
    public static int styleable52Index0 = 0;
    public static int styleable61Index25 = 25;
    public static int styleable67Index19 = 19;
    public static int styleable69Index41 = 41;
    public static int styleable04Index2 = 2;
    public static int styleable08Index5 = 5;
    public static int styleable10Index31 = 31;
    public static int styleable15Index27 = 27;
    public static int styleable34Index8 = 8;
    public static int styleable61Index26 = 26;
    public static int styleable67Index20 = 20;
    public static int styleable69Index42 = 42;
    public static int styleable04Index3 = 3;
    public static int styleable08Index6 = 6;
    public static int styleable10Index32 = 32;
    public static int styleable15Index28 = 28;
    public static int styleable34Index9 = 9;
    public static int styleable46Index0 = 0;
    public static int styleable53Index0 = 0;
    public static int styleable61Index27 = 27;
    public static int styleable67Index21 = 21;
    public static int styleable69Index43 = 43;
    public static int styleable04Index4 = 4;
    public static int styleable08Index7 = 7;
    public static int styleable10Index33 = 33;
    public static int styleable15Index29 = 29;
    public static int styleable30Index0 = 0;
    public static int styleable34Index10 = 10;
    public static int styleable46Index1 = 1;
    public static int styleable53Index1 = 1;
    public static int styleable61Index28 = 28;
    public static int styleable67Index22 = 22;
    public static int styleable69Index44 = 44;
    public static int styleable04Index5 = 5;
    public static int styleable08Index8 = 8;
    public static int styleable10Index34 = 34;
    public static int styleable15Index30 = 30;
    public static int styleable30Index1 = 1;
    public static int styleable46Index2 = 2;
    public static int styleable61Index29 = 29;
    public static int styleable67Index23 = 23;
    public static int styleable69Index45 = 45;
    public static int styleable04Index6 = 6;
    public static int styleable08Index9 = 9;
    public static int styleable10Index35 = 35;
    public static int styleable15Index31 = 31;
    public static int styleable30Index2 = 2;
    public static int styleable35Index0 = 0;
    public static int styleable61Index30 = 30;
    public static int styleable67Index24 = 24;
    public static int styleable69Index46 = 46;
    public static int styleable04Index7 = 7;
    public static int styleable08Index10 = 10;
    public static int styleable10Index36 = 36;
    public static int styleable15Index32 = 32;
    public static int styleable30Index3 = 3;
    public static int styleable35Index1 = 1;
    public static int styleable47Index0 = 0;
    /**
     * styleable55 holds a single id, 2130968704. Only position 0 is valid for it.
     */
    public static int styleable55Index0 = 0;
    public static int styleable61Index31 = 31;
    public static int styleable67Index25 = 25;
    public static int styleable69Index47 = 47;
    public static int styleable04Index8 = 8;
    public static int styleable08Index11 = 11;
    public static int styleable10Index37 = 37;
    public static int styleable30Index4 = 4;
    public static int styleable35Index2 = 2;
    public static int styleable47Index1 = 1;
    public static int styleable61Index32 = 32;
    public static int styleable67Index26 = 26;
    public static int styleable69Index48 = 48;
    public static int styleable04Index9 = 9;
    public static int styleable08Index12 = 12;
    public static int styleable10Index39 = 39;
    public static int styleable16Index0 = 0;
    public static int styleable30Index5 = 5;
    public static int styleable35Index3 = 3;
    public static int styleable47Index2 = 2;
    public static int styleable61Index33 = 33;
    /**
     * When the class is first initialized, static fields are set in declaration order. None of the
     * constants refers to an array, so the constants and arrays could be reordered without
     * changing any value.
     */
    public static int styleable69Index49 = 49;

    /**
     * styleable01 has nine entries, and constants styleable01Index0 through styleable01Index8 name
     * every position. Its first three ids are in the 1684 range and sort ahead of the six in the
     * 2130 range.
     */
    public static int[] styleable01 = {
        16842964, 16843919, 16844096, 2130969055, 2130969087, 2130969412, 2130969413, 2130969414,
        2130970233
    };
    /**
     * This class declares no index constants for styleable02. Its four entries are reached only by
     * the literal positions 0 to 3.
     */
    public static int[] styleable02 = {2130970224, 2130970225, 2130970229, 2130970230};
    public static int[] styleable03 = {2130969407, 2130969408, 2130969409};
    /**
     * styleable04 has 28 entries, so valid positions run from 0 to 27. The constants go up to
     * styleable04Index27, which reads the final id, 2130970486.
     */
    public static int[] styleable04 = {
        2130968646, 2130968663, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
        2130968679, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688,
        2130968689, 2130968690, 2130968691, 2130969237, 2130969238, 2130969322, 2130969531, 2130969536, 2130969618,
        2130969620, 2130970485, 2130970486
    };
    public static int[] styleable05 = {
        16843065, 2130969222, 2130969261, 2130969264, 2130969269, 2130969546, 2130969772,
        2130969774, 2130970438, 2130970441, 2130970458, 2130970502, 2130970508, 2130970510, 2130970511, 2130970512
    };
    public static int[] styleable06 = {
        2130968621, 2130968672, 2130969055, 2130969121, 2130969122, 2130969123, 2130969124,
        2130969125, 2130969126, 2130969127, 2130969226, 2130969542, 2130969611, 2130969633, 2130969635, 2130969636,
        2130969701
    };
    public static int[] styleable07 = {16843072, 2130968920, 2130969284, 2130969748, 2130969759};
    /**
     * styleable08 has 25 entries. styleable08Index24 reads the last one, 2130969771, so every
     * constant for this array stays within bounds.
     */
    public static int[] styleable08 = {
        16843039, 16843040, 16843840, 2130968672, 2130968698, 2130968699, 2130968700, 2130968701,
        2130968702, 2130968703, 2130968705, 2130968706, 2130968707, 2130968708, 2130969199, 2130969469, 2130969470,
        2130969471, 2130969633, 2130969635, 2130969636, 2130969640, 2130969748, 2130969759, 2130969771
    };
    public static int[] styleable09 = {
        2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772,
        2130968773, 2130968774, 2130968775, 2130968776
    };
    /**
     * styleable10 has 42 entries: seven ids in the 1684 range, then 35 in the 2130 range in
     * ascending order. Its constants reach styleable10Index41, the final entry, 2130970372.
     */
    public static int[] styleable10 = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968786,
        2130968787, 2130968791, 2130968792, 2130968795, 2130968796, 2130968797, 2130968799, 2130968800, 2130968801,
        2130968802, 2130968803, 2130968804, 2130968805, 2130968810, 2130968811, 2130968812, 2130968814, 2130968830,
        2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130969075, 2130969223, 2130969241,
        2130969246, 2130969705, 2130969748, 2130969759, 2130969780, 2130970356, 2130970372
    };
    public static int[] styleable11 = {
        2130968785, 2130968806, 2130968807, 2130968808, 2130969745, 2130969792, 2130969793
    };
    public static int[] styleable12 = {
        2130969260, 2130969263, 2130969265, 2130969267, 2130969268
    };
    public static int[] styleable13 = { 2130968826, 2130968829 };
    public static int[] styleable14 = { 2130968827, 2130969503, 2130969746 };
    /**
     * styleable15 has 33 entries, and its constants run up to styleable15Index32. That constant
     * reads 2130970425, the final id.
     */
    public static int[] styleable15 = {
        2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968961,
        2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
        2130969107, 2130969108, 2130969120, 2130969194, 2130969535, 2130969732, 2130969734, 2130970234, 2130970246,
        2130970248, 2130970408, 2130970410, 2130970411, 2130970418, 2130970419, 2130970422, 2130970425
    };
    public static int[] styleable16 = { 2130969337, 2130969338 };
    public static int[] styleable17 = { 2130968672, 2130969633, 2130969640 };
    public static int[] styleable18 = {
        2130968841, 2130969055, 2130969110, 2130969111, 2130969223, 2130969780, 2130969784
    };
    public static int[] styleable19 = { 2130968696, 2130968697 };
    public static int[] styleable20 = {
        16842766, 2130968672, 2130968673, 2130968712, 2130969055, 2130969075, 2130969128,
        2130969129, 2130969223, 2130969239, 2130969533, 2130969674, 2130969705, 2130969748, 2130969759, 2130969780,
        2130970480
    };
    public static int[] styleable21 = { 2130968696 };
    public static int[] styleable22 = { 2130968672, 2130969467, 2130969469, 2130969470, 2130969471 };
    public static int[] styleable23 = { 2130969234, 2130969417 };
    public static int[] styleable24 = { 16843017, 16843264, 2130969196 };
    public static int[] styleable25 = {
        2130969467, 2130969469, 2130969470, 2130969471, 2130969633, 2130969635, 2130969636,
        2130969638, 2130969640
    };
    public static int[] styleable26 = { 2130969259, 2130969266, 2130970454, 2130970456, 2130970457 };
    public static int[] styleable27 = { 2130968928, 2130968929, 2130968944, 2130969264, 2130969268 };
    public static int[] styleable28 = {
        2130968665, 2130968666, 2130968667, 2130968668, 2130968672
    };
    public static int[] styleable29 = { 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477 };
    public static int[] styleable30 = { 16843296, 16843916, 2130969047, 2130969787, 2130969788, 2130969789, 2130969790 };
    /**
     * styleable31 has 24 entries. Its highest constant, styleable31Index23, reads 2130970424.
     */
    public static int[] styleable31 = {
        16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968672,
        2130968673, 2130968971, 2130969055, 2130969240, 2130969242, 2130969244, 2130969245, 2130969247, 2130969248,
        2130969628, 2130969705, 2130969748, 2130969759, 2130970237, 2130970238, 2130970424
    };
    public static int[] styleable32 = { 16842766, 16843027, 2130968745, 2130969271, 2130969748, 2130969759 };
    public static int[] styleable33 = {
        16842766, 16843027, 2130968784, 2130969271, 2130969745, 2130969748, 2130969759,
        2130969793
    };
    public static int[] styleable34 = {
        16843277, 2130968672, 2130969000, 2130969001, 2130969002, 2130969003, 2130969617,
        2130969688, 2130970524, 2130970525, 2130970526
    };
    /**
     * styleable35 has ten entries, and constants styleable35Index0 through styleable35Index9 name
     * every one. Positions 0 to 3 hold 16843191 to 16843194, and position 9 holds 2130969309.
     */
    public static int[] styleable35 = {
        16843191, 16843192, 16843193, 16843194, 2130969281, 2130969295, 2130969296, 2130969303,
        2130969304, 2130969309
    };
    public static int[] styleable36 = {
        16843237, 2130968761, 2130968786, 2130968788, 2130968789, 2130968790, 2130968791,
        2130969705, 2130969748, 2130969759, 2130970226, 2130970237, 2130970238
    };
    public static int[] styleable37 = {
        16843015, 2130968737, 2130968739, 2130968741, 2130968742, 2130968749, 2130968777,
        2130968793, 2130969076, 2130969083, 2130970482
    };
    public static int[] styleable38 = { 2130970227, 2130970228 };
    public static int[] styleable39 = {
        2130969017, 2130969022, 2130969023, 2130969025, 2130969324
    };
    public static int[] styleable40 = { 2130968749, 2130970482 };
    /**
     * With only two entries, styleable41 accepts positions 0 and 1. Both of its ids also appear at
     * other positions in larger arrays.
     */
    public static int[] styleable41 = { 2130969748, 2130969759 };
    public static int[] styleable42 = { 2130968999, 2130970236 };
    public static int[] styleable43 = {
        2130970383, 2130970384, 2130970385, 2130970386, 2130970443, 2130970444, 2130970445
    };
    public static int[] styleable44 = { 16843958, 16844144, 16844159, 2130969192, 2130969416 };
    public static int[] styleable45 = { 16842804, 16844159, 2130969416 };
    public static int[] styleable46 = { 2130968672, 2130968828, 2130969313 };
    public static int[] styleable47 = { 2130969437, 2130969439, 2130969611, 2130970247, 2130970409 };
    public static int[] styleable48 = {
        16843093, 16843097, 16843173, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092,
        2130969095, 2130969109, 2130969468, 2130969748
    };
    /**
     * styleable49 has 24 entries, and its constants reach styleable49Index23, which reads
     * 2130969541. Position 18 holds 2130969309, the same id found at position 9 of styleable35.
     */
    public static int[] styleable49 = {
        2130968614, 2130968672, 2130969055, 2130969235, 2130969236, 2130969243, 2130969279,
        2130969280, 2130969282, 2130969285, 2130969287, 2130969288, 2130969292, 2130969293, 2130969294, 2130969306,
        2130969307, 2130969308, 2130969309, 2130969317, 2130969318, 2130969321, 2130969539, 2130969541
    };
    public static int[] styleable50 = {
        2130968840, 2130968953, 2130969087, 2130969094, 2130969096, 2130969097, 2130969215,
        2130969216, 2130969290, 2130969302, 2130969543, 2130969633, 2130969638, 2130969640, 2130969735, 2130969748,
        2130969759, 2130970244
    };
    public static int[] styleable51 = {
        16842931, 16842964, 16842973, 16843039, 2130968715, 2130969022, 2130969023, 2130969045,
        2130969055, 2130969072, 2130969215, 2130969280, 2130969283, 2130969286, 2130969287, 2130969288, 2130969289,
        2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969305,
        2130969307, 2130969309, 2130969310, 2130969541, 2130969748, 2130969759, 2130970221, 2130970240, 2130970241,
        2130970242, 2130970243, 2130970433
    };
    /**
     * This single-entry array shares its only id with styleable14[1]. The shared id does not link
     * the two arrays in any way, since each array is indexed on its own.
     */
    public static int[] styleable52 = { 2130969503 };
    public static int[] styleable53 = { 2130969547, 2130970484 };
    public static int[] styleable54 = { 2130969272 };
    public static int[] styleable55 = { 2130968704 };
    public static int[] styleable56 = {
        16842804, 16843039, 16843087, 16843088, 2130968672, 2130969005, 2130969007, 2130969055,
        2130969195, 2130969224, 2130969412, 2130969413, 2130969611, 2130970237, 2130970238, 2130970353, 2130970407
    };
    public static int[] styleable57 = {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635,
        2130968636, 2130968649, 2130968661, 2130968672, 2130968830, 2130968919, 2130969006, 2130969200, 2130969215,
        2130969224, 2130969249, 2130969329, 2130969684, 2130969685, 2130969736, 2130969737, 2130969738, 2130970245,
        2130970255, 2130970481, 2130970500
    };
    public static int[] styleable58 = {
        2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968972, 2130968973,
        2130968974, 2130968975, 2130968976
    };
    public static int[] styleable59 = {
        2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960,
        2130969748, 2130969759, 2130970237, 2130970238
    };
    public static int[] styleable60 = {
        16843039, 16843040, 16843840, 2130968672, 2130968698, 2130968965, 2130969748, 2130969759
    };
    /**
     * styleable61 has 41 entries. styleable61Index40 reads the last one, 2130970457, which also
     * ends styleable26.
     */
    public static int[] styleable61 = {
        16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968778, 2130969213,
        2130969214, 2130969316, 2130969319, 2130969548, 2130970380, 2130970381, 2130970382, 2130970387, 2130970388,
        2130970389, 2130970393, 2130970394, 2130970395, 2130970396, 2130970397, 2130970401, 2130970402, 2130970403,
        2130970404, 2130970438, 2130970439, 2130970440, 2130970442, 2130970446, 2130970447, 2130970448, 2130970449,
        2130970450, 2130970451, 2130970452, 2130970453, 2130970455, 2130970457
    };
    public static int[] styleable62 = { 2130970188, 2130970189, 2130970190 };
    public static int[] styleable63 = {
        16843039, 2130968612, 2130968639, 2130968669, 2130968672, 2130968673, 2130969055,
        2130969529, 2130969748, 2130969759
    };
    public static int[] styleable64 = { 2130970513 };
    public static int[] styleable65 = { 2130970482 };
    public static int[] styleable66 = { 16842754, 16842994, 16843087 };
    /**
     * styleable67 has 27 entries made of runs of consecutive ids. Its constants reach
     * styleable67Index26, which reads 2130970289.
     */
    public static int[] styleable67 = {
        2130970261, 2130970262, 2130970263, 2130970264, 2130970265, 2130970266, 2130970267,
        2130970268, 2130970269, 2130970270, 2130970271, 2130970272, 2130970273, 2130970274, 2130970275, 2130970276,
        2130970277, 2130970278, 2130970279, 2130970280, 2130970281, 2130970282, 2130970284, 2130970285, 2130970287,
        2130970288, 2130970289
    };
    public static int[] styleable68 = { 2130970361 };
    /**
     * styleable69 has 75 entries: seven in the 1684 range, then 68 in the 2130 range in ascending
     * order. Its constants use positions up to 74.
     */
    public static int[] styleable69 = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968720,
        2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729,
        2130968730, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968985, 2130968986,
        2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969077,
        2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969084, 2130969085, 2130969093, 2130969218,
        2130969219, 2130969220, 2130969221, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969644,
        2130969645, 2130969646, 2130969647, 2130969648, 2130969660, 2130969661, 2130969662, 2130969669, 2130969670,
        2130969671, 2130969748, 2130969759, 2130970214, 2130970215, 2130970216, 2130970217, 2130970218, 2130970219,
        2130970220, 2130970252, 2130970253, 2130970254
    };
    public static int[] styleable70 = { 16842804, 2130969073, 2130969074 };
    /**
     * styleable71 has nine entries, and constants styleable71Index0 through styleable71Index8 name
     * every position. The last constant reads 2130969779.
     */
    public static int[] styleable71 = {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968672,
        2130969779
    };
}
