/* Example: blinks the LED on port 0, pin 22 */
#include <stdint.h>

#define GPIO0_DIR (*(volatile uint32_t *)0x2009C000)
#define GPIO0_PIN (*(volatile uint32_t *)0x2009C014)
#define LED (1u << 22)

static void delay(volatile uint32_t count)
{
	while (count--) {
	}
}

int main(void)
{
	GPIO0_DIR |= LED;
	for (;;) {
		GPIO0_PIN ^= LED;
		delay(500000);
	}
	return 0;
}
