# shrine.s
overlay 1
say 石碑上刻着古老的文字，一阵奇异的光芒笼罩了你。
pause
say 你静心调息，精神一振。
overlay 0
