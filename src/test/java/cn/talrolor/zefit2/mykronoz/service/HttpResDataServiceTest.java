/*
 * Checks commonParse: only HTTP 200 with a JSON body holding "result" gives that value. An HTML
 * body, JSON without "result", or a non-200 status all give PARSE_FAILED.
 */
package cn.talrolor.zefit2.mykronoz.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpResDataServiceTest {
	@Test
	public void onlyAnOkAnswerInTheServersFormatGivesItsResult() {
		HttpResDataService parser = new HttpResDataService(RuntimeEnvironment.getApplication());
		assertEquals(7784, parser.commonParse(200, "{\"result\":7784}", "5"));
		assertEquals(HttpResDataService.PARSE_FAILED, parser.commonParse(200, "<html>OK</html>", "5"));
		assertEquals(HttpResDataService.PARSE_FAILED, parser.commonParse(200, "{\"code\":0}", "5"));
		assertEquals(HttpResDataService.PARSE_FAILED, parser.commonParse(500, "{\"result\":0}", "5"));
	}
}
