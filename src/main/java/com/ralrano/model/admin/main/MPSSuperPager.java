package com.ralrano.model.admin.main;

/**
 * The admin console as every package but NJWIWJ opens it from Me (after the company's expiry
 * check): the same console as MPSSuperPagerWiwj, which NJWIWJ opens under its own name.
 */
public class MPSSuperPager extends MPSSuperPagerWiwj {
}
