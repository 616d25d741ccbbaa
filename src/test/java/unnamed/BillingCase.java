/*
 * JUnit runs setUp before and tearDown after every test of a subclass, so each test starts from
 * the state BillingFixture resets.
 */
package unnamed;

import org.junit.After;
import org.junit.Before;

/**
 * A billing test: the shared AppContext starts from the shipped settings with nothing pending, and
 * is put back after the test (BillingFixture).
 */
public abstract class BillingCase {

	AppContext context;

	@Before
	public void setUp() throws Exception {
		context = BillingFixture.setUp();
	}

	@After
	public void tearDown() throws Exception {
		BillingFixture.tearDown();
	}
}
