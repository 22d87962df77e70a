package interbase.interclient;

import static java.time.Duration.ofSeconds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import sun.io.ByteToCharConverter;

class BufferedPacketReaderTest {

	private static BufferedPacketReader reader(int length, byte[] bytes) throws Exception {
		return new BufferedPacketReader(length, new ByteArrayInputStream(bytes), false, 0, 0,
				ByteToCharConverter.getConverter("UTF-8"));
	}

	@Test
	void failsWhenThePacketEndsEarlyAndSkipsDoublesAsItReadsThem() throws Exception {
		assertThrows(SQLException.class, reader(8, new byte[4])::bufferAll);
		BufferedPacketReader shortPacket = reader(8, new byte[4]);
		assertTimeoutPreemptively(ofSeconds(5), () -> assertThrows(SQLException.class, shortPacket::release));

		byte[] bytes = new byte[20];
		bytes[19] = 7;
		BufferedPacketReader packet = reader(20, bytes);
		packet.readInt();
		packet.skipDoubleAligned();
		assertEquals(7, packet.readInt());
	}
}
